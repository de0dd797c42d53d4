/*
 * Forwards MyBatis Generator progress to the Maven log, reporting each introspection start with a
 * running counter and each task name; the other callbacks do nothing.
 */
package io.buildrun.generator.maven;

import org.apache.maven.plugin.logging.Log;
import org.mybatis.generator.api.ProgressCallback;

public class MavenLoggingProgressCallback implements ProgressCallback {
    /**
     * Counts introspectionStarted calls, so successive calls log lines such as Introspection 1/5
     * and then Introspection 2/5.
     */
    int introspectionCount = 0;
    private Log log;
    public MavenLoggingProgressCallback(Log log) {
        this.log = log;
    }

    @Override
    public void introspectionStarted(int totalTasks) {
        introspectionCount ++;
        log.info("Introspection " + introspectionCount + "/" + totalTasks );
    }

    @Override
    public void generationStarted(int totalTasks) {

    }

    @Override
    public void saveStarted(int totalTasks) {

    }

    @Override
    public void startTask(String taskName) {
        log.info("Start Task " + taskName);
    }

    @Override
    public void done() {

    }

    @Override
    public void checkCancel() throws InterruptedException {

    }
}
