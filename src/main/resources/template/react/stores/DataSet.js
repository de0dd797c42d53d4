<#assign url = routeCode???then("/" + routeCode, "") + "/v1/" + entityName?uncap_first>
export default () => ({
<#if keyColumns?size == 1>
  primaryKey: '${keyColumns[0].javaProperty}',
</#if>
  autoQuery: true,
  paging: false,
  fields: [
<#list keyColumns + baseColumns as column>
<#assign javaType = column.fullyQualifiedJavaType.shortName>
<#if ["Byte", "Short", "Integer", "Long", "Float", "Double", "BigDecimal", "BigInteger"]?seq_contains(javaType)>
<#assign type = "number">
<#elseif javaType == "Boolean">
<#assign type = "boolean">
<#elseif javaType == "Date">
<#assign type = "date">
<#else>
<#assign type = "string">
</#if>
    { name: '${column.javaProperty}', type: '${type}' },
</#list>
  ],
  transport: {
    read: { url: '${url}', method: 'get' },
    create: ({ data: [data] }) => ({ url: '${url}', method: 'post', data }),
<#if keyColumns?size == 1>
    update: ({ data: [data] }) => ({ url: '${url}', method: 'put', data }),
    destroy: ({ data: [data] }) => ({ url: '${url}/' + data.${keyColumns[0].javaProperty}, method: 'delete' }),
</#if>
  },
});
