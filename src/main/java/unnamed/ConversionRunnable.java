/*
 * Public wrapper for the package-private ConversionReporter.reportInstalled for one user and
 * package. Running it blocks on the network report whenever a stored row exists.
 */
package unnamed;

/** Runs on the conversion reporter's executor when a package is added. */
public class ConversionRunnable implements Runnable {
    private final ConversionReporter reporter;
    private final String userId;
    private final String packageName;

    public ConversionRunnable(ConversionReporter reporter, String userId, String packageName) {
        this.reporter = reporter;
        this.userId = userId;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        reporter.reportInstalled(userId, packageName);
    }
}
