package io.choerodon.mybatis.common;

import java.util.List;

/**
 * Stand-in for Choerodon's common mapper, which no registry here serves: the generated mapper
 * interfaces extend it, and the generated ServiceImpl calls these methods. MyBatis implements
 * them at run time.
 */
public interface Mapper<T> {
    List<T> selectAll();

    T selectByPrimaryKey(Object key);

    int insertSelective(T record);

    int updateByPrimaryKeySelective(T record);

    int deleteByPrimaryKey(Object key);
}
