/*
 * Spring service template that passes each operation straight to the entity's mapper, whose
 * methods come from the common Mapper interface. Create and update return the very object they
 * were given rather than reading the row back.
 */
package ${packageName}.app.service.impl;

import ${packageName}.app.service.${entityName}Service;
import ${packageName}.infra.dto.${entityName};
import ${packageName}.infra.mapper.${entityName}Mapper;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class ${entityName}ServiceImpl implements ${entityName}Service {
    private final ${entityName}Mapper mapper;

    public ${entityName}ServiceImpl(${entityName}Mapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public List<${entityName}> list() {
        return mapper.selectAll();
    }

    @Override
    public ${entityName} create(${entityName} record) {
        /**
         * The affected-row count is ignored, so create returns the record even if nothing was
         * inserted.
         */
        mapper.insertSelective(record);
        return record;
    }
<#if keyColumns?size == 1>
<#assign keyType = keyColumns[0].fullyQualifiedJavaType.fullyQualifiedName>

    @Override
    public ${entityName} get(${keyType} id) {
        return mapper.selectByPrimaryKey(id);
    }

    @Override
    public ${entityName} update(${entityName} record) {
        /**
         * The row count is not checked, so an update that matched no row still returns the record
         * as sent.
         */
        mapper.updateByPrimaryKeySelective(record);
        return record;
    }

    @Override
    public void delete(${keyType} id) {
        mapper.deleteByPrimaryKey(id);
    }
</#if>
}
