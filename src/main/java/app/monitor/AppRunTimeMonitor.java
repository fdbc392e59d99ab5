/*
 * Keeps a once-a-minute tally of each package's foreground time on a single scheduled thread and
 * adds it to the records RunningTimeDao holds. foregroundSinceLastCheck compares the usage-stats
 * day buckets with the snapshot taken at its previous call. check adds each package's growth to
 * its record and hands records at or past their target to ClickReporter. lastCheck and bucketTimes
 * are shared state, touched only from the two synchronized methods, so the scheduled run and a
 * direct call never interleave.
 */
package app.monitor;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import offers.model.AppRunTimeRecord;
import offers.store.RunningTimeDao;
import unnamed.ClickReporter;

/**
 * Tracks how long the apps in youmi_app_running_time run in the foreground (from the usage stats
 * service, which needs usage access), and reports each one that reaches its target time.
 */
public enum AppRunTimeMonitor {
    INSTANCE;

    /**
     * The scheduler is created once by startMonitor and is not shut down anywhere in this enum.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Epoch millis of the last query; it stays 0 until the first one, so the first query reaches
     * back as far as the platform keeps day buckets.
     */
    private long lastCheck;
    /** The foreground time of each package's day bucket (keyed by package and the bucket's start) at the last check. */
    private Map<String, Long> bucketTimes = new HashMap<>();

    /** Checks once a minute from now on; a second call changes nothing. */
    public synchronized void startMonitor() {
        if (scheduler == null) {
            // The first call only sets the baseline and its result is discarded, so the first
            // check counts time from now on rather than every stored day.
            foregroundSinceLastCheck();
            scheduler = Executors.newSingleThreadScheduledExecutor();
            // With a fixed delay, the first check runs after one minute, then one minute passes
            // between the end of one run and the start of the next; an exception escaping check
            // stops later runs, as with any scheduled task.
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }, 1, 1, TimeUnit.MINUTES);
        }
    }

    /**
     * The platform answers whole day buckets, whatever the window inside the day, so each
     * package's time is what its buckets grew by since the last check.
     */
    private Map<String, Long> foregroundSinceLastCheck() {
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) YoumiOffersWallSdk.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, Long> foreground = new HashMap<>();
        Map<String, Long> times = new HashMap<>();
        for (UsageStats usage : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, lastCheck, now)) {
            String bucket = usage.getPackageName() + '@' + usage.getFirstTimeStamp();
            Long before = bucketTimes.get(bucket);
            Long sum = foreground.get(usage.getPackageName());
            // If package A's bucket starting at T stood at 600000 ms last time and now shows
            // 780000, 180000 is added; a bucket not seen before, such as a new day's, counts in
            // full; several buckets of one package are summed.
            foreground.put(usage.getPackageName(), (sum == null ? 0 : sum) + usage.getTotalTimeInForeground() - (before == null ? 0 : before));
            times.put(bucket, usage.getTotalTimeInForeground());
        }
        // Replacing the map rather than merging into it drops buckets that no longer fall in the
        // queried window.
        bucketTimes = times;
        lastCheck = now;
        return foreground;
    }

    /** Adds the foreground time since the last check to each app and reports those that reached their target. */
    public synchronized void check() {
        Map<String, Long> foreground = foregroundSinceLastCheck();
        RunningTimeDao dao = new RunningTimeDao();
        for (AppRunTimeRecord record : dao.loadAll()) {
            Long ran = foreground.get(record.packageName);
            // Only positive growth is added and saved; a package absent from the usage answer
            // leaves its record as it is.
            if (ran != null && ran > 0) {
                record.ranTime += ran;
                dao.update(record);
            }
            // This test runs on every record at every check, whether or not its time grew, so a
            // record past its target is handed to reportRunTime on each check.
            if (record.ranTime >= record.targetTime) {
                ClickReporter.instance.reportRunTime(record);
            }
        }
    }
}
