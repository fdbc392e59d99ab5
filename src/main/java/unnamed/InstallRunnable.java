/*
 * Public wrapper for the package-private InstallReporter.reportInstalled. Running it looks up the
 * current user's task and may block on the network report.
 */
package unnamed;

/** Runs on the install reporter's executor when a package is added. */
public class InstallRunnable implements Runnable {
    private final InstallReporter reporter;
    private final String packageName;

    public InstallRunnable(InstallReporter reporter, String packageName) {
        this.reporter = reporter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        reporter.reportInstalled(packageName);
    }
}
