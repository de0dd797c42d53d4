/*
 * Lazily created singleton wrapping a FreeMarker configuration that loads templates from the
 * template folder on the classpath. It renders templates to files or strings and copies raw
 * template resources or strings to files. It can also merge a fresh render with an existing file
 * by keeping the regions that given regular expressions match. Each writing method first creates
 * missing parent directories, and checked I/O and template errors are rethrown unchecked.
 */
package io.buildrun.generator.maven.service;

import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class TemplateRenderService {
    private static final String TEMPLATE_RESOURCE_BASE_PATH = "template";

    private Configuration configuration;

    private static TemplateRenderService instance;

    private TemplateRenderService() {
        initTemplateEngine();
    }

    /**
     * Created on the first call; later callers share the same configuration.
     */
    public static TemplateRenderService instance() {
        if (instance == null) {
            instance = new TemplateRenderService();
        }
        return instance;
    }

    private void initTemplateEngine() {
        configuration = new Configuration(Configuration.VERSION_2_3_28);
        // The pattern # prints numbers without grouping separators or fraction digits, so 12345
        // renders as 12345 rather than 12,345.
        configuration.setNumberFormat("#");
        configuration.setClassLoaderForTemplateLoading(this.getClass().getClassLoader(), TEMPLATE_RESOURCE_BASE_PATH);
    }

    public void render(final String outputFile, final String name, final Map<String, Object> parameters) {
        makeFileParent(outputFile);
        // Opening the writer truncates any existing file, so the rendered output fully replaces
        // it.
        try (final FileWriter fileWriter = new FileWriter(outputFile)) {
            makeFileParent(outputFile);
            Template template = configuration.getTemplate(name);
            template.createProcessingEnvironment(parameters, fileWriter).process();
        } catch (IOException | TemplateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates an empty file, or only updates the modification time if the file already exists.
     */
    public void renderEmpty(final String outputFile) {
        makeFileParent(outputFile);
        try {
            FileUtils.touch(new File(outputFile));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String readContentToString(final String name) {
        // The name is relative to the template folder, and the resource is expected to exist on
        // the classpath.
        URL resource = this.getClass().getClassLoader().getResource(TEMPLATE_RESOURCE_BASE_PATH + "/" + name);

        try (final InputStream inputStream = resource.openStream()) {
            return IOUtils.toString(inputStream);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    public void copyContent(final String outputFile, final String name) {
        makeFileParent(outputFile);
        URL resource = this.getClass().getClassLoader().getResource(TEMPLATE_RESOURCE_BASE_PATH + "/" + name);

        try (final OutputStream outputStream = new FileOutputStream(outputFile)) {
            try (final InputStream inputStream = resource.openStream()) {
                IOUtils.copy(inputStream, outputStream);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the given text to outputFile in the platform default charset, replacing any existing
     * content.
     */
    public void copyContentToFolder(final String outputFile, final String content) {
        makeFileParent(outputFile);

        try (final OutputStream outputStream = new FileOutputStream(outputFile)) {
            try (final InputStream is = new ByteArrayInputStream(content.getBytes())) {
                IOUtils.copy(is, outputStream);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public String renderToString(final String name, final Map<String, Object> parameters) {
        try (final Writer writer = new StringWriter()) {
            Template template = configuration.getTemplate(name);
            template.createProcessingEnvironment(parameters, writer).process();
            return writer.toString();
        } catch (IOException | TemplateException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Keeps hand-edited regions. For each pattern found in both texts, the first match in the
     * fresh render is replaced by the first match in currentContent. With the pattern
     * //start[\s\S]*?//end, a file holding //start custom//end and a render holding //start//end
     * give the render with //start custom//end in its place. Patterns apply in the set's iteration
     * order, each to the already updated text.
     */
    public String renderMixCodeToString(final String currentContent, final String template, final Set<String> patterns, final Map<String, Object> params) {
        String renderContent = renderToString(template, params);
        for (String pattern : patterns) {
            Pattern compiledPattern = Pattern.compile(pattern);
            Matcher currentMatcher = compiledPattern.matcher(currentContent);
            Matcher renderMatcher = compiledPattern.matcher(renderContent);
            if (currentMatcher.find() && renderMatcher.find()) {
                // quoteReplacement keeps any $ and \ in the kept text literal instead of treating
                // them as group references.
                renderContent = renderMatcher.replaceFirst(Matcher.quoteReplacement(currentMatcher.group()));
            }
        }
        return renderContent;
    }

    public void renderMixCode(final String target, final String template, final Set<String> patterns, final Map<String, Object> params) {
        makeFileParent(target);
        try {
            String currentContent = "";
            File targetFile = new File(target);
            // A missing target counts as empty, so no pattern matches and the plain render is
            // written.
            if (targetFile.exists()) {
                currentContent = FileUtils.readFileToString(targetFile);
            }

            String renderContent = renderMixCodeToString(currentContent, template, patterns, params);

            FileUtils.writeStringToFile(new File(target), renderContent);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Throws RuntimeException if the parent directory is absent and cannot be created.
     */
    private void makeFileParent(final String outputFile) {
        try {
            if (!new File(outputFile).getParentFile().isDirectory()) {
                if (!new File(outputFile).getParentFile().mkdirs()) {
                    throw new IOException("mkdir failed: " + new File(outputFile).getParentFile());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
