/*
 * Spring REST controller template, rendered once per table, that maps each HTTP call under /v1
 * onto the entity's generated service and wraps the result in a response. List and create are
 * always emitted. Get, update and delete are emitted only when the table has exactly one key
 * column, whose Java type becomes the id parameter type.
 */
package ${packageName}.api.controller.v1;

import ${packageName}.app.service.${entityName}Service;
import ${packageName}.infra.dto.${entityName};

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.*;

@RestController
@RequestMapping("/v1/${entityName?uncap_first}")
public class ${entityName}Controller {
    private final ${entityName}Service service;

    public ${entityName}Controller(${entityName}Service service) {
        this.service = service;
    }

    @GetMapping
    public ResponseEntity<List<${entityName}>> list() {
        return ResponseEntity.ok(service.list());
    }

    @PostMapping
    public ResponseEntity<${entityName}> create(@RequestBody ${entityName} record) {
        return ResponseEntity.ok(service.create(record));
    }
<#if keyColumns?size == 1>
<#assign keyType = keyColumns[0].fullyQualifiedJavaType.fullyQualifiedName>

    @GetMapping("/{id}")
    public ResponseEntity<${entityName}> get(@PathVariable("id") ${keyType} id) {
        return ResponseEntity.ok(service.get(id));
    }

    // PUT takes no id in the path; the key travels inside the body and the record is updated by
    // it.
    @PutMapping
    public ResponseEntity<${entityName}> update(@RequestBody ${entityName} record) {
        return ResponseEntity.ok(service.update(record));
    }

    @DeleteMapping("/{id}")
    public ResponseEntity<Void> delete(@PathVariable("id") ${keyType} id) {
        service.delete(id);
        // Replies 204 with no body, whatever the delete affected.
        return ResponseEntity.noContent().build();
    }
</#if>
}
