/*
 * Maven goal that runs MyBatis Generator over the tables of a MySQL database. It produces DTOs,
 * mapper interfaces and XML maps, then hands each table to BuildRunMybatisPlugin to render
 * service, controller and React files. Connection settings come from the project's
 * application-default.yml, with application.yml filling in each key still missing, and an optional
 * route name comes from package.json. Output paths are rooted at the project base directory, and
 * packages derive from the packageName parameter. Any failure is wrapped in a
 * MojoExecutionException, so the build stops.
 */
package io.buildrun.generator.maven;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.maven.plugin.AbstractMojo;
import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.plugin.MojoFailureException;
import org.apache.maven.plugins.annotations.LifecyclePhase;
import org.apache.maven.plugins.annotations.Mojo;
import org.apache.maven.plugins.annotations.Parameter;
import org.apache.maven.plugins.annotations.ResolutionScope;
import org.apache.maven.project.MavenProject;
import org.mybatis.generator.api.MyBatisGenerator;
import org.mybatis.generator.config.Configuration;
import org.mybatis.generator.config.Context;
import org.mybatis.generator.config.IgnoredColumn;
import org.mybatis.generator.config.JDBCConnectionConfiguration;
import org.mybatis.generator.config.JavaClientGeneratorConfiguration;
import org.mybatis.generator.config.JavaModelGeneratorConfiguration;
import org.mybatis.generator.config.PluginConfiguration;
import org.mybatis.generator.config.SqlMapGeneratorConfiguration;
import org.mybatis.generator.config.TableConfiguration;
import org.mybatis.generator.internal.DefaultShellCallback;

/**
 * Bound to process-resources by default, and needs compile-scope dependencies resolved before it
 * runs.
 */
@Mojo(name = "generate", defaultPhase = LifecyclePhase.PROCESS_RESOURCES, requiresDependencyResolution = ResolutionScope.COMPILE)
public class GenerateMojo extends AbstractMojo {
    /**
     * The YAML mapper turns the settings files into the same JsonNode tree model the JSON mapper
     * gives for package.json, so both are queried with JSON Pointer paths such as
     * /spring/datasource/url.
     */
    private static final ObjectMapper YAML_MAPPER = new ObjectMapper(new YAMLFactory());
    private static final ObjectMapper JSON_MAPPER = new ObjectMapper();

    @Inject
    private MavenProject mavenProject;

    /**
     * Root Java package for generated code; the default io.buildrun puts models in
     * io.buildrun.infra.dto and mappers in io.buildrun.infra.mapper. It can be set with
     * -DpackageName.
     */
    @Parameter(property = "packageName", defaultValue = "io.buildrun")
    private String packageName;

    public void execute() throws MojoExecutionException, MojoFailureException {
        try {
            List<String> warnings = new ArrayList<>();
            Configuration config = new Configuration();
            // One context holds every generation setting. MyBatis3Simple produces the reduced
            // mapper set without Example classes.
            Context context = new Context(null);
            context.setId("BuildRun Generator");
            context.setTargetRuntime("MyBatis3Simple");
            getLog().info("Basedir: " + mavenProject.getBasedir().getAbsolutePath());

            String datasourceUrl = null;
            String datasourceUsername = null;
            String datasourcePassword = null;

            // Values from application-default.yml take priority. asText(null) leaves a key null
            // when its path is absent, so application.yml can supply it further down.
            File applicationDefaultFile = new File(mavenProject.getBasedir().getAbsolutePath() + "/src/main/resources/application-default.yml");
            if (applicationDefaultFile.exists()) {
                JsonNode applicationDefaultTree = YAML_MAPPER.readTree(applicationDefaultFile);
                datasourceUrl = applicationDefaultTree.at("/spring/datasource/url").asText(null);
                datasourceUsername = applicationDefaultTree.at("/spring/datasource/username").asText(null);
                datasourcePassword = applicationDefaultTree.at("/spring/datasource/password").asText(null);
            }

            File applicationFile = new File(mavenProject.getBasedir().getAbsolutePath() + "/src/main/resources/application.yml");
            if (applicationFile.exists()) {
                JsonNode applicationTree = YAML_MAPPER.readTree(applicationFile);
                // Only keys that are still null are read here. Unlike the reads above, asText()
                // without a default gives empty text for a missing path, so a key absent from both
                // files ends up as empty text, not null.
                if (datasourceUrl == null) {
                    datasourceUrl = applicationTree.at("/spring/datasource/url").asText();
                }
                if (datasourceUsername == null) {
                    datasourceUsername = applicationTree.at("/spring/datasource/username").asText();
                }
                if (datasourcePassword == null) {
                    datasourcePassword = applicationTree.at("/spring/datasource/password").asText();
                }
            }

            File packageFile = new File(mavenProject.getBasedir().getAbsolutePath() + "/package.json");
            String routeCode = null;

            // package.json is optional. Without the file or its routeName field, routeCode stays
            // null and the service plugin gets no routeCode property.
            if (packageFile.exists()){
                JsonNode packageTree = JSON_MAPPER.readTree(packageFile);
                routeCode = packageTree.at("/routeName").asText(null);
            }

            JDBCConnectionConfiguration connectionConfiguration = new JDBCConnectionConfiguration();
            connectionConfiguration.setConnectionURL(datasourceUrl);
            connectionConfiguration.setUserId(datasourceUsername);
            connectionConfiguration.setPassword(datasourcePassword);
            connectionConfiguration.setDriverClass("com.mysql.cj.jdbc.Driver");
            // Tells the MySQL driver to treat a null catalog as the current database, so the '%'
            // table pattern below introspects only the configured schema rather than every
            // database on the server.
            connectionConfiguration.addProperty("nullCatalogMeansCurrent", "true");
            context.setJdbcConnectionConfiguration(connectionConfiguration);

            JavaModelGeneratorConfiguration modelGeneratorConfiguration = new JavaModelGeneratorConfiguration();
            modelGeneratorConfiguration.setTargetPackage(packageName + ".infra.dto");
            modelGeneratorConfiguration.setTargetProject(mavenProject.getBasedir().getAbsolutePath() + "/src/main/java");
            // Every generated DTO extends this root class.
            modelGeneratorConfiguration.addProperty("rootClass", "io.choerodon.mybatis.entity.BaseDTO");
            context.setJavaModelGeneratorConfiguration(modelGeneratorConfiguration);

            JavaClientGeneratorConfiguration clientGeneratorConfiguration = new JavaClientGeneratorConfiguration();
            clientGeneratorConfiguration.setTargetPackage(packageName + ".infra.mapper");
            clientGeneratorConfiguration.setTargetProject(mavenProject.getBasedir().getAbsolutePath() + "/src/main/java");
            // XMLMAPPER puts the SQL in XML files under src/main/resources/mapper and keeps only
            // the interfaces in Java.
            clientGeneratorConfiguration.setConfigurationType("XMLMAPPER");
            context.setJavaClientGeneratorConfiguration(clientGeneratorConfiguration);

            SqlMapGeneratorConfiguration sqlMapGeneratorConfiguration = new SqlMapGeneratorConfiguration();
            sqlMapGeneratorConfiguration.setTargetPackage("mapper");
            sqlMapGeneratorConfiguration.setTargetProject(mavenProject.getBasedir().getAbsolutePath() + "/src/main/resources");
            context.setSqlMapGeneratorConfiguration(sqlMapGeneratorConfiguration);

            // The mappers property names the interface that each generated mapper extends.
            PluginConfiguration commonMapperConfiguration = new PluginConfiguration();
            commonMapperConfiguration.addProperty("mappers", "io.choerodon.mybatis.common.Mapper");
            commonMapperConfiguration.setConfigurationType("tk.mybatis.mapper.generator.MapperPlugin");
            context.addPluginConfiguration(commonMapperConfiguration);

            TableConfiguration tableConfiguration = new TableConfiguration(context);
            // '%' is a SQL LIKE wildcard, so every table visible through the connection is
            // generated. The five listed audit columns are left out of all generated classes and
            // maps.
            tableConfiguration.setTableName("%");
            tableConfiguration.addIgnoredColumn(new IgnoredColumn("CREATED_BY"));
            tableConfiguration.addIgnoredColumn(new IgnoredColumn("CREATION_DATE"));
            tableConfiguration.addIgnoredColumn(new IgnoredColumn("LAST_UPDATE_DATE"));
            tableConfiguration.addIgnoredColumn(new IgnoredColumn("LAST_UPDATED_BY"));
            tableConfiguration.addIgnoredColumn(new IgnoredColumn("OBJECT_VERSION_NUMBER"));
            context.addTableConfiguration(tableConfiguration);

            // Registered after the mapper plugin. It receives the route code, root package and
            // base directory as string properties, which its validate method reads.
            PluginConfiguration servicePluginConfiguration = new PluginConfiguration();
            servicePluginConfiguration.setConfigurationType("io.buildrun.generator.maven.plugin.BuildRunMybatisPlugin");
            if (routeCode != null) {
                servicePluginConfiguration.addProperty("routeCode", routeCode);
            }
            servicePluginConfiguration.addProperty("targetPackage", packageName);
            servicePluginConfiguration.addProperty("targetProject", mavenProject.getBasedir().getAbsolutePath());
            context.addPluginConfiguration(servicePluginConfiguration);

            config.addContext(context);
            // true lets generated Java files overwrite existing ones on each run.
            DefaultShellCallback callback = new DefaultShellCallback(true);
            MyBatisGenerator myBatisGenerator = new MyBatisGenerator(config, callback, warnings);
            // Progress is reported to the Maven log through MavenLoggingProgressCallback.
            myBatisGenerator.generate(new MavenLoggingProgressCallback(this.getLog()));
        } catch (Exception e) {
            // The stack trace is printed as well as wrapped, so the cause is visible even without
            // Maven's -e flag.
            e.printStackTrace();
            throw new MojoExecutionException("Buildrun generator failed.", e);
        }
    }
}
