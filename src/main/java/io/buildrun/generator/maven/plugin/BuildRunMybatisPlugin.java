/*
 * MyBatis Generator plugin that renders Java service, service-implementation and controller
 * sources plus a set of React route files from FreeMarker templates for each introspected table.
 * After all tables it renders one React index that lists every entity. validate must run first,
 * because it loads the package and path settings that both generation methods use. Files are
 * written directly through TemplateRenderService, so the generator itself receives no extra files.
 */
package io.buildrun.generator.maven.plugin;

import io.buildrun.generator.maven.service.TemplateRenderService;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.mybatis.generator.api.GeneratedJavaFile;
import org.mybatis.generator.api.IntrospectedTable;
import org.mybatis.generator.api.PluginAdapter;

public class BuildRunMybatisPlugin extends PluginAdapter {
    private String modelPackage;
    private String targetPackage;
    private String targetProject;
    private String routeCode;
    /**
     * Entity names in the order the tables are processed; filled per table and read by the final
     * no-argument call.
     */
    private List<String> entityNames = new LinkedList<>();

    public boolean validate(List<String> warnings){
        // The model package comes from the context and the rest from the properties GenerateMojo
        // set; routeCode is null when that property was never added.
        this.modelPackage = context.getJavaModelGeneratorConfiguration().getTargetPackage();
        this.targetProject = properties.getProperty("targetProject");
        this.targetPackage = properties.getProperty("targetPackage");
        this.routeCode = properties.getProperty("routeCode");
        return  true;
    }

    /**
     * Called once per table. With modelPackage io.buildrun.infra.dto and targetPackage
     * io.buildrun, record type io.buildrun.infra.dto.UserRole gives entityName UserRole. That
     * writes src/main/java/io/buildrun/app/service/UserRoleService.java and files under
     * react/routes/UserRole.
     */
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles(IntrospectedTable introspectedTable) {
        String entity = introspectedTable.getBaseRecordType();
        String entityName = entity.replaceAll(modelPackage + ".", "");

        Map<String, Object> params = new HashMap<>();
        params.put("routeCode", routeCode);
        params.put("packageName", targetPackage);
        params.put("entityName", entityName);
        params.put("keyColumns", introspectedTable.getPrimaryKeyColumns());
        params.put("baseColumns", introspectedTable.getBaseColumns());

        // Each render overwrites its target file, so edits made to previously generated files are
        // lost on a rerun.
        TemplateRenderService.instance().render(targetProject + "/src/main/java/" + (targetPackage+ ".app.service").replace(".","/") + "/" + entityName + "Service.java", "Service.java", params);
        TemplateRenderService.instance().render(targetProject + "/src/main/java/" + (targetPackage + ".app.service.impl").replace(".","/") + "/" + entityName + "ServiceImpl.java", "ServiceImpl.java", params);
        TemplateRenderService.instance().render(targetProject + "/src/main/java/" + (targetPackage + ".api.controller.v1").replace(".","/") + "/" + entityName + "Controller.java", "Controller.java", params);
        TemplateRenderService.instance().render(targetProject + "/react/routes/" + entityName + "/stores/DataSet.js", "react/stores/DataSet.js", params);
        TemplateRenderService.instance().render(targetProject + "/react/routes/" + entityName + "/stores/index.js", "react/stores/index.js", params);
        TemplateRenderService.instance().render(targetProject + "/react/routes/" + entityName + "/FormView.js", "react/FormView.js", params);
        TemplateRenderService.instance().render(targetProject + "/react/routes/" + entityName + "/index.js", "react/index.js", params);
        TemplateRenderService.instance().render(targetProject + "/react/routes/" + entityName + "/index.less", "react/index.less", params);
        TemplateRenderService.instance().render(targetProject + "/react/routes/" + entityName + "/ListView.js", "react/ListView.js", params);

        entityNames.add(entityName);
        return Collections.emptyList();
    }

    /**
     * Called once after all tables, so entityNames is complete by this point.
     */
    public List<GeneratedJavaFile> contextGenerateAdditionalJavaFiles() {
        Map<String, Object> params = new HashMap<>();
        params.put("routeCode", routeCode);
        params.put("entityNames", entityNames);
        TemplateRenderService.instance().render(targetProject + "/react/index.js", "index.js", params);
        return Collections.emptyList();
    }
}
