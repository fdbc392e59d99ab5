/*
 * Public wrapper that lets code outside the package trigger the package-private
 * ConversionReporter.removePackage for one package name when it runs.
 */
package unnamed;

/** Runs on the conversion reporter's executor when a package is removed. */
public class ConversionRemoveRunnable implements Runnable {
    private final ConversionReporter reporter;
    private final String packageName;

    public ConversionRemoveRunnable(ConversionReporter reporter, String packageName) {
        this.reporter = reporter;
        this.packageName = packageName;
    }

    @Override
    public void run() {
        reporter.removePackage(packageName);
    }
}
