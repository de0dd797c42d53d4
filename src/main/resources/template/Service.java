/*
 * Service contract between the generated controller and ServiceImpl; keyed operations appear only
 * for single-key tables.
 */
package ${packageName}.app.service;

import ${packageName}.infra.dto.${entityName};

import java.util.List;

public interface ${entityName}Service {
    List<${entityName}> list();

    ${entityName} create(${entityName} record);
<#if keyColumns?size == 1>
<#assign keyType = keyColumns[0].fullyQualifiedJavaType.fullyQualifiedName>

    ${entityName} get(${keyType} id);

    ${entityName} update(${entityName} record);

    void delete(${keyType} id);
</#if>
}
