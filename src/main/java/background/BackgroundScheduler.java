/*
 * Registers a recurring WorkManager job that runs BackgroundWorker every 30 minutes, and only
 * while the device is charging.
 */
package background;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import net.youmi.overseas.android.background.BackgroundWorker;

public class BackgroundScheduler {
    public static void schedule(Context ctx) {
        try {
            Constraints constraints = new Constraints.Builder()
                    .setRequiresCharging(true)
                    .build();

            // Linear backoff lengthens the wait by 10 seconds with each retry the worker requests.
            PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(
                    BackgroundWorker.class,
                    30, TimeUnit.MINUTES)
                    .setConstraints(constraints)
                    .setBackoffCriteria(BackoffPolicy.LINEAR, 10, TimeUnit.SECONDS)
                    .build();

            WorkManager manager = WorkManager.getInstance(ctx);
            // The fixed unique name with REPLACE means a second call to schedule cancels the
            // existing job and enqueues this one, rather than adding another.
            manager.enqueueUniquePeriodicWork("yuomi_background_upload",
                    ExistingPeriodicWorkPolicy.REPLACE, request); // 使用替换策略
        } catch (Exception e) {
            // A failure is only printed, so the caller never learns that scheduling failed.
            e.printStackTrace();
        }
    }
}
