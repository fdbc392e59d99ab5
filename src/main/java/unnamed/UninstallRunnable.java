/*
 * Public wrapper for the package-private InstallReporter.reportUninstalled. Running it sends the
 * report on the calling thread, and only when a user id is set.
 */
package unnamed;

/** Runs on the install reporter's executor when a package is removed. */
public class UninstallRunnable implements Runnable {
    private final InstallReporter reporter;
    private final String packageName;

    public UninstallRunnable(InstallReporter reporter, String packageName) {
        this.reporter = reporter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        reporter.reportUninstalled(packageName);
    }
}
