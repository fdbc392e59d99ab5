/*
 * Adapts ClickReporter.reportPending to Runnable. Each run makes one pass on the calling thread
 * and schedules nothing itself.
 */
package report;

import unnamed.ClickReporter;

/** The background work's pass over apps that reached their target running time. */
public class ClickReportTask implements Runnable {
    private final ClickReporter reporter;

    public ClickReportTask(ClickReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.reportPending();
    }
}
