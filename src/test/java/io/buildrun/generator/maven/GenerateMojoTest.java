/*
 * Runs GenerateMojo end to end in a temporary project folder. Each test seeds package.json and
 * usually application.yml from the example folder, configures the mojo by reflection and executes
 * it. It then reads the generated models, mappers, mapper XML, services, controllers and React
 * routes back from that folder. The cases cover output for every example table, how
 * application-default.yml and application.yml combine, URLs without package.json, and failure
 * without application.yml.
 */
package io.buildrun.generator.maven;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.maven.plugin.MojoExecutionException;
import org.apache.maven.project.MavenProject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the goal against the example's database, which example/start-db.sh starts.
 */
class GenerateMojoTest {
    /**
     * Relative, so it resolves against the working directory the tests run in.
     */
    private static final Path EXAMPLE = Paths.get("example");
    /**
     * Audit properties that no generated model may declare.
     */
    private static final String[] AUDIT_PROPERTIES = {"createdBy", "creationDate", "lastUpdateDate", "lastUpdatedBy", "objectVersionNumber"};
    /**
     * Files, relative to react/routes/<entity>/, that must exist and be non-empty.
     */
    private static final String[] REACT_FILES = {"index.js", "index.less", "ListView.js", "FormView.js", "stores/index.js", "stores/DataSet.js"};

    @TempDir
    Path dir;

    /**
     * The pom.xml is only pointed at, never written; the project file is the mojo's only link to
     * the temporary folder, where the tests then find its output.
     */
    private void generate() throws Exception {
        MavenProject project = new MavenProject();
        project.setFile(dir.resolve("pom.xml").toFile());
        GenerateMojo mojo = new GenerateMojo();
        set(mojo, "mavenProject", project);
        set(mojo, "packageName", "com.example");
        mojo.execute();
    }

    /**
     * getDeclaredField looks only at the runtime class, so the field must be declared on
     * GenerateMojo itself, or NoSuchFieldException is thrown.
     */
    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(dir.resolve(path)), StandardCharsets.UTF_8);
    }

    private static String example(String path) throws IOException {
        return new String(Files.readAllBytes(EXAMPLE.resolve(path)), StandardCharsets.UTF_8);
    }

    private void write(String path, String content) throws IOException {
        // Parent folders are created first so nested paths such as src/main/resources/ can be
        // written into the empty folder.
        Files.createDirectories(dir.resolve(path).getParent());
        Files.write(dir.resolve(path), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Every test starts with package.json; the test that needs it gone deletes it.
     */
    @BeforeEach
    void copyPackageJson() throws IOException {
        write("package.json", example("package.json"));
    }

    @Test
    void writesEveryFileForEachExampleTable() throws Exception {
        write("src/main/resources/application.yml", example("src/main/resources/application.yml"));
        generate();

        // Expected property names per entity, in camelCase, as they appear in the DataSet;
        // insertion order keeps failures reported table by table.
        Map<String, List<String>> columns = new LinkedHashMap<>();
        columns.put("TodoItem", Arrays.asList("id", "title", "priority", "estimate", "dueDate", "done"));
        columns.put("Country", Arrays.asList("code", "name"));
        columns.put("VisitLog", Arrays.asList("path", "visitedAt"));
        String java = "src/main/java/com/example/";
        for (Map.Entry<String, List<String>> table : columns.entrySet()) {
            String entity = table.getKey();
            String model = read(java + "infra/dto/" + entity + ".java");
            for (String audit : AUDIT_PROPERTIES) {
                assertFalse(model.contains(audit), entity + " keeps " + audit);
            }
            assertTrue(read(java + "infra/mapper/" + entity + "Mapper.java").contains("extends Mapper<" + entity + ">"));
            assertTrue(read("src/main/resources/mapper/" + entity + "Mapper.xml").contains("infra.mapper." + entity + "Mapper"));
            assertTrue(read(java + "app/service/" + entity + "Service.java").contains("interface " + entity + "Service"));
            assertTrue(read(java + "app/service/impl/" + entity + "ServiceImpl.java").contains("implements " + entity + "Service"));
            assertTrue(read(java + "api/controller/v1/" + entity + "Controller.java").contains("class " + entity + "Controller"));
            for (String file : REACT_FILES) {
                assertTrue(Files.size(dir.resolve("react/routes/" + entity + "/" + file)) > 0, entity + " " + file);
            }
            String dataSet = read("react/routes/" + entity + "/stores/DataSet.js");
            assertTrue(dataSet.contains("'/example/v1/"), dataSet);
            for (String column : table.getValue()) {
                assertTrue(dataSet.contains("name: '" + column + "'"), entity + " DataSet lacks " + column);
            }
            // The shared react/index.js must import every generated route folder.
            assertTrue(read("react/index.js").contains("./routes/" + entity + "'"));
        }
    }

    @Test
    void applicationYmlFillsOnlyWhatTheDefaultProfileLeavesOut() throws Exception {
        String application = example("src/main/resources/application.yml");
        // The default profile names the url only, and its url wins over application.yml's.
        write("src/main/resources/application-default.yml", application.replaceAll("(?m)^.*(username|password):.*\n", ""));
        // The url in application.yml names a database that does not exist, so generation succeeds
        // only if the default profile's url is taken while username and password still come from
        // application.yml.
        write("src/main/resources/application.yml", application.replace("buildrun_example", "no_such_database"));
        generate();
        assertTrue(Files.exists(dir.resolve("src/main/java/com/example/infra/dto/TodoItem.java")));
    }

    @Test
    void writesUrlsWithoutRouteWhenPackageJsonIsMissing() throws Exception {
        Files.delete(dir.resolve("package.json"));
        write("src/main/resources/application.yml", example("src/main/resources/application.yml"));
        generate();
        assertTrue(read("react/routes/TodoItem/stores/DataSet.js").contains("url: '/v1/todoItem'"));
    }

    @Test
    void failsWithoutApplicationYml() {
        // No application.yml was written, and the mojo reports the failure with one fixed message.
        MojoExecutionException e = assertThrows(MojoExecutionException.class, this::generate);
        assertEquals("Buildrun generator failed.", e.getMessage());
    }
}
