/*
 * report stores the task row on the single-thread executor. reportInstalled, reached from
 * InstallRunnable or from reportPending, sends an install report and deletes the row only when the
 * server accepts it. reportPending rescans the current user's stored packages and reports those
 * now installed, which also retries earlier failures. reportUninstalled sends a report with no
 * task data.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.AppConfig;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.utils.AppLauncher;
import offers.model.InstallTaskRecord;
import offers.store.InstallTaskDao;

/**
 * Install tasks: the task is kept in youmi_install_task_info from the click until the install is
 * reported to the server.
 */
public class InstallReporter {
    public static final InstallReporter instance = new InstallReporter();

    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Keeps the task until its package is installed. */
    public void report(final String userId, final String packageName, final String reportId, final long taskId,
                       final long adId, final long stepId, final int step) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                ReportSender.save("youmi_install_task_info",
                        ReportSender.values(userId, packageName, reportId, taskId, adId, stepId, step));
            }
        });
    }

    /** Reports the install of a package the user has a task for, then forgets the task. */
    void reportInstalled(String packageName) {
        // This uses the current user, not the user the task was stored for, so a task stored under
        // another user id is not found.
        String userId = AppConfig.getInstance().userId;
        InstallTaskRecord record = new InstallTaskDao().find(userId, packageName);
        if (record != null && ReportSender.send("install", packageName, record.reportId, record.taskId, record.adId,
                record.stepId, record.step, Collections.<String, String>emptyMap())) {
            new InstallTaskDao().delete(userId, packageName);
        }
    }

    /** Tells the server the package is gone; any install task for it stays until it is installed again. */
    void reportUninstalled(String packageName) {
        if (!TextUtils.isEmpty(AppConfig.getInstance().userId)) {
            // No task is known here, so empty and zero values fill the report, and its result is
            // not used.
            ReportSender.send("uninstall", packageName, "", 0, 0, 0, 0, Collections.<String, String>emptyMap());
        }
    }

    /** Reports the tasks whose package got installed while no broadcast reached the SDK. */
    public void reportPending() {
        String userId = AppConfig.getInstance().userId;
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        for (String packageName : ReportSender.packages("youmi_install_task_info", userId)) {
            // A package that was already reported has no row left, so it does not appear in this
            // list again.
            if (AppLauncher.isAppInstalled(YoumiOffersWallSdk.getInstance(), packageName)) {
                reportInstalled(packageName);
            }
        }
    }
}
