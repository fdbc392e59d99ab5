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

    private ScheduledExecutorService scheduler;
    private long lastCheck;

    /** Checks once a minute from now on; a second call changes nothing. */
    public synchronized void startMonitor() {
        if (scheduler == null) {
            lastCheck = System.currentTimeMillis();
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    check();
                }
            }, 1, 1, TimeUnit.MINUTES);
        }
    }

    /** Adds the foreground time since the last check to each app and reports those that reached their target. */
    public synchronized void check() {
        long now = System.currentTimeMillis();
        UsageStatsManager manager = (UsageStatsManager) YoumiOffersWallSdk.getInstance().getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, Long> foreground = new HashMap<>();
        for (UsageStats usage : manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, lastCheck, now)) {
            Long sum = foreground.get(usage.getPackageName());
            foreground.put(usage.getPackageName(), (sum == null ? 0 : sum) + usage.getTotalTimeInForeground());
        }
        lastCheck = now;
        RunningTimeDao dao = new RunningTimeDao();
        for (AppRunTimeRecord record : dao.loadAll()) {
            Long ran = foreground.get(record.packageName);
            if (ran != null && ran > 0) {
                record.ranTime += ran;
                dao.update(record);
            }
            if (record.ranTime >= record.targetTime) {
                ClickReporter.instance.reportRunTime(record);
            }
        }
    }
}
