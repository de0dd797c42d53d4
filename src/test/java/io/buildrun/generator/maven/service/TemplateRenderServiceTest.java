/*
 * Checks the TemplateRenderService singleton against a classpath template greeting.txt whose raw
 * text is RAW and which renders to RENDERED with name set to World. The cases cover rendering to a
 * file and to a string, keeping a matched region of an existing file across a re-render, copying
 * without processing, and keeping or replacing files.
 */
package io.buildrun.generator.maven.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TemplateRenderServiceTest {
    private static final String RENDERED = "Hello World!\n// custom:start\n// custom:end\n";
    private static final String RAW = "Hello ${name}!\n// custom:start\n// custom:end\n";

    /**
     * instance() hands back one shared service, so the tests must not depend on state it keeps
     * between calls.
     */
    private final TemplateRenderService service = TemplateRenderService.instance();
    private final Map<String, Object> params = Collections.singletonMap("name", "World");

    @TempDir
    Path dir;

    private String read(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    @Test
    void renderWritesIntoNewFolderAndMatchesRenderToString() throws IOException {
        // Neither a nor b exists yet, so render must create the parent folders.
        Path out = dir.resolve("a/b/greeting.txt");
        service.render(out.toString(), "greeting.txt", params);
        assertEquals(RENDERED, read(out));
        assertEquals(RENDERED, service.renderToString("greeting.txt", params));
    }

    @Test
    void renderMixCodeKeepsMatchedRegionOfCurrentFile() throws IOException {
        Path out = dir.resolve("mix/greeting.txt");
        // (?s) lets the dot cross newlines, so the pattern spans from the start marker to the end
        // marker.
        Set<String> region = Collections.singleton("(?s)// custom:start.*// custom:end");
        // The file does not exist yet, so this first call is a plain render.
        service.renderMixCode(out.toString(), "greeting.txt", region, params);
        assertEquals(RENDERED, read(out));

        // Both the header and the region are edited; re-rendering must restore the header from the
        // template but keep mine() inside the region.
        Files.write(out, "Hi\n// custom:start\nmine();\n// custom:end\n".getBytes(StandardCharsets.UTF_8));
        service.renderMixCode(out.toString(), "greeting.txt", region, params);
        assertEquals("Hello World!\n// custom:start\nmine();\n// custom:end\n", read(out));
    }

    @Test
    void copyContentAndReadContentToStringKeepResourceUnprocessed() throws IOException {
        Path out = dir.resolve("copy/greeting.txt");
        // The result still holds ${name}, showing no template processing happened.
        service.copyContent(out.toString(), "greeting.txt");
        assertEquals(RAW, read(out));
        assertEquals(RAW, service.readContentToString("greeting.txt"));
    }

    @Test
    void renderEmptyKeepsContentAndCopyContentToFolderReplacesIt() throws IOException {
        Path out = dir.resolve("keep/file.txt");
        // On a missing file this creates it empty; on an existing one it leaves the content
        // untouched, as the second call shows.
        service.renderEmpty(out.toString());
        assertEquals("", read(out));
        Files.write(out, "kept".getBytes(StandardCharsets.UTF_8));
        service.renderEmpty(out.toString());
        assertEquals("kept", read(out));
        // The second argument is literal content, not a resource name, and it overwrites what
        // renderEmpty preserved.
        service.copyContentToFolder(out.toString(), "replaced");
        assertEquals("replaced", read(out));
    }
}
