/*
 * Adapts InstallReporter.reportPending to Runnable. Each run makes one blocking pass on the
 * calling thread and schedules nothing itself.
 */
package report;

import unnamed.InstallReporter;

/** The background work's pass over pending install tasks. */
public class InstallReportTask implements Runnable {
    private final InstallReporter reporter;

    public InstallReportTask(InstallReporter reporter) {
        this.reporter = reporter;
    }

    @Override
    public void run() {
        reporter.reportPending();
    }
}
