import React from 'react';
import { Form, TextField, NumberField, CheckBox, DatePicker } from 'choerodon-ui/pro';

const FormView = ({ record }) => (
  <Form record={record}>
<#list keyColumns + baseColumns as column>
<#assign javaType = column.fullyQualifiedJavaType.shortName>
<#if ["Byte", "Short", "Integer", "Long", "Float", "Double", "BigDecimal", "BigInteger"]?seq_contains(javaType)>
<#assign field = "NumberField">
<#elseif javaType == "Boolean">
<#assign field = "CheckBox">
<#elseif javaType == "Date">
<#assign field = "DatePicker">
<#else>
<#assign field = "TextField">
</#if>
    <${field} name="${column.javaProperty}" />
</#list>
  </Form>
);

export default FormView;
