package io.choerodon.mybatis.entity;

import java.io.Serializable;

/**
 * Stand-in for Choerodon's entity base class, which no registry here serves: the generated models
 * extend it and call none of its members.
 */
public class BaseDTO implements Serializable {
}
