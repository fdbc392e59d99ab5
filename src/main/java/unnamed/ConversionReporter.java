/*
 * reportConversion stores the intent row on the single-thread executor. reportInstalled later
 * looks that row up, sends a conversion report carrying the stored intent, and deletes the row
 * only when the server accepts it. removePackage drops every user's rows for a package. Rows are
 * keyed by user and package, so storing again replaces the earlier intent.
 */
package unnamed;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import offers.model.PackageIntentRecord;
import offers.store.PackageIntentDao;

/**
 * Conversions: an app the user was sent to install is kept in youmi_package_intent until it is
 * installed, then the conversion is reported.
 */
public class ConversionReporter {
    public static final ConversionReporter instance = new ConversionReporter();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void reportConversion(final String userId, final String packageName, final String intent, final String reportId,
                                 final long taskId, final long adId, final long stepId, final int step) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                android.content.ContentValues values = ReportSender.values(userId, packageName, reportId, taskId, adId, stepId, step);
                values.put("intent", intent);
                ReportSender.save("youmi_package_intent", values);
            }
        });
    }

    void reportInstalled(String userId, String packageName) {
        PackageIntentRecord record = new PackageIntentDao().find(userId, packageName);
        if (record != null && ReportSender.send("conversion", packageName, record.reportId, record.taskId, record.adId,
                record.stepId, record.step, Collections.singletonMap("intent", record.intent == null ? "" : record.intent))) {
            ReportSender.delete("youmi_package_intent", "userId=? and packageName=?", userId, packageName);
        }
    }

    /** A removed app can no longer convert: its pending conversions are dropped. */
    void removePackage(String packageName) {
        // This matches on the package only, so the rows of every user for that package are
        // deleted.
        ReportSender.delete("youmi_package_intent", "packageName=?", packageName);
    }
}
