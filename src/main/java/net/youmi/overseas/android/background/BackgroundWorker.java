/*
 * WorkManager worker that makes sure the shared package receiver exists when constructed. doWork
 * starts the run-time monitor and queues the install and click report tasks on their reporters'
 * executors. onStopped unregisters the receiver and clears its shared instance.
 */
package net.youmi.overseas.android.background;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import report.ClickReportTask;
import report.InstallReportTask;
import unnamed.ClickReporter;
import unnamed.InstallReporter;

import app.monitor.AppRunTimeMonitor;

import app.receiver.PackageReceiver;

public class BackgroundWorker extends Worker {
    public final Context context;
    public BackgroundWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
        // Called only for its side effect of setting up the receiver.
        PackageReceiver.getInstance(context);
    }

    @Override
    public void onStopped() {
        super.onStopped();
        try {
            // The null check stops a second stop from unregistering twice.
            if (PackageReceiver.instance != null) {
                context.getApplicationContext().unregisterReceiver(PackageReceiver.instance);
                PackageReceiver.instance = null;
            }
            Log.i("acmeOffersWall", "Background worker unregisterReceiver: PackageReceiver");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @NonNull
    @Override
    public Result doWork() {
        AppRunTimeMonitor.INSTANCE.startMonitor();
        InstallReporter installReporter = InstallReporter.instance;
        installReporter.executor.execute(new InstallReportTask(installReporter));
        ClickReporter clickReporter = ClickReporter.instance;
        clickReporter.executor.execute(new ClickReportTask(clickReporter));
        // Success is returned right after queueing, without waiting for the report tasks to
        // finish.
        return Result.success();
    }
}
