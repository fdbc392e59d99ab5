/*
 * Both click kinds go through click, which runs on the single-thread executor, so the row is saved
 * and the click report is sent in the order the calls arrive and off the caller's thread.
 * reportPending is the later pass over every stored row. It hands each of the current user's
 * finished rows to reportRunTime, which deletes a row only when the server accepts it, so a failed
 * report is retried on the next pass.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.AppConfig;
import offers.model.AppRunTimeRecord;
import offers.store.RunningTimeDao;

/**
 * Clicks on tasks that ask to run an app for a while: the click is reported at once, and the app
 * is kept in youmi_app_running_time until it has run for its target time and that is reported.
 */
public class ClickReporter {
    public static final ClickReporter instance = new ClickReporter();

    /**
     * This is a single thread, so clicks are handled one at a time in arrival order; it is never
     * shut down here.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** The app was launched now; targetTime is in milliseconds. */
    public void reportClick(String userId, String packageName, long ranTime, long targetTime, String reportId,
                            long taskId, long adId, long stepId, int step) {
        click(false, userId, packageName, ranTime, targetTime, reportId, taskId, adId, stepId, step);
    }

    /** The app is to be launched once it is installed. */
    public void reportDelayedClick(String userId, String packageName, long ranTime, long targetTime, String reportId,
                                   long taskId, long adId, long stepId, int step) {
        click(true, userId, packageName, ranTime, targetTime, reportId, taskId, adId, stepId, step);
    }

    private void click(final boolean delayed, final String userId, final String packageName, final long ranTime,
                       final long targetTime, final String reportId, final long taskId, final long adId,
                       final long stepId, final int step) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The row is saved before the report is sent, so the app is tracked even if the
                // click report fails. A second click for the same user and package replaces the
                // earlier row, which resets ranTime and targetTime.
                android.content.ContentValues values = ReportSender.values(userId, packageName, reportId, taskId, adId, stepId, step);
                values.put("ranTime", ranTime);
                values.put("targetTime", targetTime);
                ReportSender.save("youmi_app_running_time", values);
                ReportSender.send("click", packageName, reportId, taskId, adId, stepId, step,
                        Collections.singletonMap("delayed", delayed ? "1" : "0"));
            }
        });
    }

    /** Reports an app that has run for its target time, then forgets it. */
    public void reportRunTime(AppRunTimeRecord record) {
        if (ReportSender.send("run_time", record.packageName, record.reportId, record.taskId, record.adId, record.stepId,
                record.step, Collections.singletonMap("ran_time", String.valueOf(record.ranTime)))) {
            // When the report fails the row is kept, so the next reportPending pass sends it
            // again.
            new RunningTimeDao().delete(record.userId, record.packageName);
        }
    }

    /** Reports the user's apps that reached their target time but are not reported yet. */
    public void reportPending() {
        String userId = AppConfig.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        for (AppRunTimeRecord record : new RunningTimeDao().loadAll()) {
            // Example: ranTime 30000 with targetTime 30000 qualifies, and ranTime 29999 does not.
            // Rows of other users are left untouched.
            if (userId.equals(record.userId) && record.ranTime >= record.targetTime) {
                reportRunTime(record);
            }
        }
    }
}
