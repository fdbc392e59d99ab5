/*
 * Drives the SDK's background tracking end to end under Robolectric, against the HttpServer that
 * OfferWallExample.startSdk returns. Setup registers the SDK, waits for a user id and builds a
 * BackgroundWorker by hand. Reports run on the install, conversion and click reporters' executors,
 * and drain waits on those executors before the stores are read. One test clears records with
 * package broadcasts; the other clears them with growing usage-stats buckets.
 */
package unnamed;

import static examples.OfferWallExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import app.AppConfig;
import app.monitor.AppRunTimeMonitor;
import app.offers.util.OfferLinkOpener;
import app.receiver.PackageReceiver;
import com.sun.net.httpserver.HttpServer;
import examples.OfferWallExample;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.Executors;
import net.youmi.overseas.android.background.BackgroundWorker;
import offers.store.InstallTaskDao;
import offers.store.PackageIntentDao;
import offers.store.RunningTimeDao;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTrackingTest {
    private HttpServer server;
    private BackgroundWorker worker;

    @Before
    public void start() throws Exception {
        // The await holds setup until registration has put a user id in AppConfig; every store
        // lookup in the tests is keyed on it.
        server = examples.OfferWallExample.startSdk();
        new app.presenter.SdkPresenter().register();
        await(() -> AppConfig.getInstance().userId != null);
        // Built by hand with empty input, no tags, run attempt 0 and a single-thread executor, so
        // the tests call doWork and stop directly.
        worker = new BackgroundWorker(RuntimeEnvironment.getApplication(), new WorkerParameters(UUID.randomUUID(), Data.EMPTY,
                Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(),
                null, null, null, null));
    }

    @After
    public void stop() {
        worker.stop();
        server.stop(0);
    }

    /**
     * Queues an empty task and blocks on its future; on a single-thread executor, every task
     * submitted earlier has finished by then.
     */
    private static void drain(java.util.concurrent.ExecutorService executor) throws Exception {
        executor.submit(() -> { }).get();
    }

    private void broadcast(String action, String pkg) throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        await(() -> false);
        // Drains both reporters so any report queued by the broadcast has run before the caller
        // reads the stores.
        drain(InstallReporter.instance.executor);
        drain(ConversionReporter.instance.executor);
    }

    @Test
    public void scheduledWorkAndPackageBroadcastsReportKeptTasks() throws Exception {
        // Starting the SDK must already have enqueued exactly one unique work named
        // yuomi_background_upload.
        assertEquals(1, WorkManager.getInstance(RuntimeEnvironment.getApplication())
                .getWorkInfosForUniqueWork("yuomi_background_upload").get().size());
        String user = AppConfig.getInstance().userId;
        // The same click is handled twice; once the executor is drained, the stored install task
        // for a.b still carries report id 101.
        OfferLinkOpener.handleOfferClick(RuntimeEnvironment.getApplication(), "https://play.google.com/store/apps/details?id=a.b",
                "101", 1, 0, 101, 1, 2, 0, "a.b");
        OfferLinkOpener.handleOfferClick(RuntimeEnvironment.getApplication(), "https://play.google.com/store/apps/details?id=a.b",
                "101", 1, 0, 101, 1, 2, 0, "a.b");
        drain(InstallReporter.instance.executor);
        assertEquals("101", new InstallTaskDao().find(user, "a.b").reportId);
        // With a.b installed, the PACKAGE_ADDED broadcast removes the user's install task for it.
        OfferWallExample.install("a.b");
        broadcast(Intent.ACTION_PACKAGE_ADDED, "a.b");
        assertNull(new InstallTaskDao().find(user, "a.b"));

        ConversionReporter.instance.reportConversion(user, "c.d", "", "", 3, 0, 301, 1);
        drain(ConversionReporter.instance.executor);
        broadcast(Intent.ACTION_PACKAGE_REMOVED, "c.d");
        assertNull(new PackageIntentDao().find(user, "c.d"));
    }

    @Test
    public void runningTimeIsReportedOnceTheTargetIsReached() throws Exception {
        String user = AppConfig.getInstance().userId;
        worker.doWork();
        // The 90_000 passed here equals the foreground total that the checks below build up to, at
        // which point the run-time record is gone.
        ClickReporter.instance.reportClick(user, "e.f", 0, 90_000, "102", 1, 0, 102, 2);
        drain(ClickReporter.instance.executor);
        org.robolectric.shadows.ShadowUsageStatsManager usage = org.robolectric.Shadows.shadowOf(
                (android.app.usage.UsageStatsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.USAGE_STATS_SERVICE));
        // A device answers the day's bucket, which grows as the day goes on.
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        android.app.usage.UsageStats day = org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("e.f").setFirstTimeStamp(dayStart).setLastTimeStamp(System.currentTimeMillis()).setTotalTimeInForeground(50_000).build();
        usage.addUsageStats(android.app.usage.UsageStatsManager.INTERVAL_DAILY, day);
        AppRunTimeMonitor.INSTANCE.check();
        assertEquals(50_000, new RunningTimeDao().find(user, "e.f").ranTime);
        // Sleeping 5 ms and stamping each added slice 1 or 2 ms later keeps the bucket's last time
        // stamp rising from check to check.
        Thread.sleep(5);
        // UsageStats.add sums foreground time into the same bucket: 50_000 + 30_000 gives the
        // 80_000 expected next.
        day.add(org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("e.f")
                .setFirstTimeStamp(dayStart).setLastTimeStamp(System.currentTimeMillis() + 1).setTotalTimeInForeground(30_000).build());
        AppRunTimeMonitor.INSTANCE.check();
        assertEquals(80_000, new RunningTimeDao().find(user, "e.f").ranTime);
        // Another 10_000 ms brings the bucket to 90_000.
        day.add(org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("e.f")
                .setFirstTimeStamp(dayStart).setLastTimeStamp(System.currentTimeMillis() + 2).setTotalTimeInForeground(10_000).build());
        AppRunTimeMonitor.INSTANCE.check();
        assertNull(new RunningTimeDao().find(user, "e.f"));
        // Stopping the worker must also clear PackageReceiver.instance.
        worker.stop();
        assertNull(PackageReceiver.instance);
    }
}
