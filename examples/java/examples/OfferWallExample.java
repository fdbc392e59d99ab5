/*
 * Walks through the offer wall as a user would, against a local HTTP server. It covers the paged
 * task list with refresh, a task's detail with its install and run-time steps, package broadcasts,
 * the background worker and the records tab. It also covers a refused session, a lost network and
 * a recreated activity. Robolectric only records started activities, so each intent is taken from
 * the shadow and built with a controller, and results are handed back by hand. Progress comes from
 * running the main looper through await or settle. The printed database tables and the server's
 * /state show what the SDK stored and sent.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import androidx.work.Data;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import app.AppConfig;
import app.monitor.AppRunTimeMonitor;
import app.offers.util.OfferLinkOpener;
import app.receiver.PackageReceiver;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import net.youmi.overseas.android.background.BackgroundWorker;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;
import unnamed.DatabaseManager;
import androidx.recyclerview.widget.RecyclerView;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import offerwall.OfferWallServer;

/** Starts the offer wall as a host app would, against the offer-wall server stand-in, and prints what its screens show. */
@RunWith(RobolectricTestRunner.class)
public class OfferWallExample {

    /**
     * Starts the offer-wall server stand-in and the SDK as a host app does (also used by the
     * offer-wall tests): a fresh AppConfig, the device's id, WorkManager's provider, init (the
     * advertising id is looked up on its own thread). The token is a default that startOffersWall replaces.
     */
    public static HttpServer startSdk() throws Exception {
        // Port 0 picks a free port; the /v1/ suffix is part of the base URL the property carries.
        HttpServer server = OfferWallServer.start(0, Paths.get("stubs/server/offerwall/tasks.tsv"));
        System.setProperty("offerwall.url", "http://localhost:" + server.getAddress().getPort() + "/v1/");
        // Clearing the static instance makes getInstance build a new AppConfig, so nothing set by
        // an earlier test carries over.
        AppConfig.instance = null;
        // The device's id: the platform answers it from Settings.System too, Robolectric only where it is put.
        android.provider.Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), "android_id", "a1b2c3d4e5f60718");
        // The platform starts the providers of the app's manifest; WorkManager starts itself through its own.
        Robolectric.setupContentProvider(androidx.startup.InitializationProvider.class);
        YoumiOffersWallSdk.init(RuntimeEnvironment.getApplication(), "key-1");
        AppConfig.getInstance().token = "player-1";
        return server;
    }

    @Test
    public void run() throws Exception {
        HttpServer server = startSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This only records the started intent; the wall activity is built from it below.
        YoumiOffersWallSdk.startOffersWall(host, "player-42");
        Intent started = shadowOf(host).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<YoumiOffersWallActivity> wallController =
                Robolectric.buildActivity(YoumiOffersWallActivity.class, started).setup();
        YoumiOffersWallActivity wall = wallController.get();
        await(() -> wall.listFragment != null);
        System.out.println("offer wall: currency " + text(wall, R.id.tv_currency));
        RecyclerView list = wall.findViewById(R.id.rv_task);
        // Waits for the first page; the later checks treat 20 as its size: more than 20 after one
        // load-more, and exactly 20 again after a refresh.
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        printTasks(wall, list);
        SmartRefreshLayout refresh = wall.findViewById(R.id.swipeRefresh);
        refresh.autoLoadMore();
        await(() -> list.getAdapter().getItemCount() > 20);
        System.out.println("next page: " + list.getAdapter().getItemCount() + " tasks");
        refresh.autoLoadMore();
        // A load-more past the last page gives nothing to wait for, so settle runs a fixed 5 s of
        // looper time before the count is printed.
        settle();
        System.out.println("past the last page (-1300): still " + list.getAdapter().getItemCount() + " tasks");
        refresh.autoRefresh();
        await(() -> list.getAdapter().getItemCount() == 20);
        System.out.println("refreshed: " + list.getAdapter().getItemCount() + " tasks");

        System.out.println("tap Space Miners");
        layout(wall);
        // layout() comes first so the RecyclerView has created its row views; child 0 is the first
        // task.
        list.getChildAt(0).performClick();
        System.out.println("  anti-cheating page loaded in the hidden web view: "
                + shadowOf((android.webkit.WebView) wall.findViewById(R.id.web_task_detail)).getLastLoadedUrl().replaceAll("\\?.*", "?<signed>"));
        // The detail is started for a result; this intent is kept for receiveResult when leaving
        // the detail.
        Intent detailIntent = shadowOf(wall).getNextStartedActivityForResult().intent;
        org.robolectric.android.controller.ActivityController<YoumiTaskDetailActivity> detailController =
                Robolectric.buildActivity(YoumiTaskDetailActivity.class, detailIntent).setup();
        YoumiTaskDetailActivity detail = detailController.get();
        await(() -> detail.taskDetail != null);
        printDetail(detail);
        System.out.println("  do the task: the step is submitted, the store link opened and the install kept until it happens");
        detail.doTaskView.performClick();
        await(() -> detail.taskCompleted);
        // A fixed pause so that work finishing off the main thread can reach the database before
        // its table is printed.
        Thread.sleep(300);
        print("  pending installs", "youmi_install_task_info");

        System.out.println("the background work runs (WorkManager's part done here): scheduled work "
                + WorkManager.getInstance(host).getWorkInfosForUniqueWork("yuomi_background_upload").get().get(0).getState());
        // Built by hand and run on the test thread instead of by WorkManager; the trailing nulls
        // are parameters this direct call leaves unset.
        BackgroundWorker worker = new BackgroundWorker(host.getApplicationContext(), new WorkerParameters(UUID.randomUUID(),
                Data.EMPTY, Collections.<String>emptyList(), new WorkerParameters.RuntimeExtras(), 0, Executors.newSingleThreadExecutor(),
                null, null, null, null));
        System.out.println("  doWork: " + worker.doWork());
        System.out.println("the user installs Space Miners; the package broadcast reaches the SDK");
        // Registers the package and its launcher activity so that later lookups find it; the
        // broadcast that follows is what tells the SDK.
        install("com.example.spaceminers");
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.spaceminers")));
        // An await whose condition is never true always runs all 300 steps, 6 s of looper time, as
        // a fixed drain.
        await(() -> false);
        print("  pending installs", "youmi_install_task_info");
        // Pause then resume takes the detail through onResume again, after which step 2 is
        // awaited.
        detailController.pause().resume();
        await(() -> detail.taskDetail.getCurrentStep() == 2);
        printDetail(detail);

        System.out.println("  do step 2 without usage access (the device's default):");
        shadowOf((android.app.AppOpsManager) host.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), host.getPackageName(), android.app.AppOpsManager.MODE_DEFAULT);
        detail.doTaskView.performClick();
        // getLatestDialog is null if the click showed no dialog, and this line then throws
        // NullPointerException.
        System.out.println("    tip shown: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_tips)).getText());
        shadowOf((android.app.AppOpsManager) host.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), host.getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
        System.out.println("  usage access granted, do step 2: the game is launched and its running time tracked");
        detail.doTaskView.performClick();
        // peek leaves the intent queued, so getNextStartedActivity below still finds and removes
        // it.
        await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        System.out.println("    started: " + shadowOf(detail).getNextStartedActivity().getComponent());
        Thread.sleep(1000);
        print("  apps to run", "youmi_app_running_time");
        detailController.pause().resume();
        await(() -> detail.doTaskView.getText().toString().startsWith("Available"));
        System.out.println("  button: " + detail.doTaskView.getText() + ", enabled " + detail.doTaskView.isEnabled());
        System.out.println("the user plays for 50 s, then on to 2 minutes (the platform answers the day's bucket, which grows)");
        // Local midnight today in epoch milliseconds, the start of the daily bucket the stats
        // below belong to.
        long dayStart = java.time.LocalDate.now().atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
        android.app.usage.UsageStats day = ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.spaceminers")
                .setFirstTimeStamp(dayStart).setLastTimeStamp(System.currentTimeMillis()).setTotalTimeInForeground(50_000).build();
        shadowOf((UsageStatsManager) host.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(UsageStatsManager.INTERVAL_DAILY, day);
        // check() is called directly rather than waiting for the monitor to run on its own.
        AppRunTimeMonitor.INSTANCE.check();
        print("  apps to run", "youmi_app_running_time");
        // A short sleep so the second stats' last timestamp falls after the first's.
        Thread.sleep(10);
        // add merges into the same object, summing foreground times to 50_000 + 75_000 = 125_000
        // ms, just over 2 minutes, without registering a second bucket.
        day.add(ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.spaceminers")
                .setFirstTimeStamp(dayStart).setLastTimeStamp(System.currentTimeMillis()).setTotalTimeInForeground(75_000).build());
        AppRunTimeMonitor.INSTANCE.check();
        print("  apps to run", "youmi_app_running_time");
        System.out.println("a run-app offer whose app is not installed yet is clicked: a conversion is kept, the click delayed");
        // Called directly with the detail as context; the link and the last argument name a
        // package that is not installed at this point.
        OfferLinkOpener.handleOfferClick(detail, "android-app://com.example.citybuilder", "301", 3, 0, 301, 1, 3, 60, "com.example.citybuilder");
        Thread.sleep(1000);
        print("  conversions waiting", "youmi_package_intent");
        System.out.println("the user installs City Builder");
        install("com.example.citybuilder");
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.citybuilder")));
        await(() -> false);
        // After the fixed drain, a further real second for threads that write the table.
        Thread.sleep(1000);
        print("  conversions waiting", "youmi_package_intent");
        System.out.println("the user removes Space Miners");
        host.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.spaceminers")));
        await(() -> false);
        Thread.sleep(500);
        // stop() marks the worker stopped and calls its onStopped; the print shows whether the
        // package receiver was cleared with it.
        worker.stop();
        System.out.println("work stopped: package receiver unregistered: " + (PackageReceiver.instance == null));

        System.out.println("back from the detail: the wall hands its result on to the lists");
        // split gives one piece more than there are matches, e.g. two task/list requests give 3; a
        // match at the very end adds no piece, since trailing empty strings are dropped.
        int listRequests = state(server).split("task/list").length;
        detail.findViewById(R.id.fl_back).performClick();
        // Robolectric does not pass results between activities built by hand, so the detail's
        // result code is delivered here with the intent that started it.
        shadowOf(wall).receiveResult(detailIntent, shadowOf(detail).getResultCode(), null);
        await(() -> false);
        System.out.println("  task list reloaded: " + (state(server).split("task/list").length > listRequests));

        System.out.println("records tab");
        wall.findViewById(R.id.tv_tab_records).performClick();
        await(() -> false);
        layout(wall);
        // Searches the whole window because the records list sits inside a fragment; only lists
        // with that id that have an adapter are printed.
        for (RecyclerView records : findAll(wall.getWindow().getDecorView(), RecyclerView.class)) {
            if (records.getId() == R.id.rv_task_record && records.getAdapter() != null) {
                System.out.println("  " + records.getAdapter().getItemCount() + " record(s)");
                for (int i = 0; i < records.getChildCount(); i++) {
                    View row = records.getChildAt(i);
                    System.out.println("    " + text(row, R.id.tv_record_name) + " | step " + text(row, R.id.tv_record_step_num)
                            + " " + text(row, R.id.tv_record_step_title) + " | " + text(row, R.id.tv_record_point));
                }
            }
        }
        wall.findViewById(R.id.tv_tab_tasks).performClick();

        System.out.println("the session is refused (-5002)");
        String session = AppConfig.getInstance().serverToken;
        // The valid token is kept aside so it can be put back before the recreate.
        AppConfig.getInstance().serverToken = "expired";
        refresh.autoRefresh();
        await(() -> wall.hasListError);
        // An id of -1 makes text read the empty view itself rather than a child with that id.
        System.out.println("  status shown: " + wall.emptyView.isShown() + ", " + text(wall.emptyView, -1));
        System.out.println("no network");
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The active network is saved before being cleared, so it can be restored further on.
        android.net.NetworkInfo online = ((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        connectivity.setActiveNetworkInfo(null);
        // Comparing the line count of the server state before and after the refresh shows whether
        // any request went out while offline.
        int requests = state(server).split("\n").length;
        refresh.autoRefresh();
        settle();
        System.out.println("  request sent: " + (state(server).split("\n").length != requests) + ", status shown: " + wall.emptyView.isShown());
        System.out.println("what reached the server:");
        System.out.println(state(server));

        System.out.println("back online with a valid session, the phone is turned: the wall is recreated");
        connectivity.setActiveNetworkInfo(online);
        AppConfig.getInstance().serverToken = session;
        // recreate destroys the wall and builds a new instance, as a configuration change does;
        // wallController.get() returns the new one afterwards.
        wallController.recreate();
        await(() -> false);
        RecyclerView turned = wallController.get().findViewById(R.id.rv_task);
        System.out.println("  task lists: " + taskLists(wallController.get()) + ", showing " + turned.getAdapter().getItemCount() + " tasks");
        server.stop(0);
    }

    private static void printTasks(Activity wall, RecyclerView list) {
        layout(wall);
        System.out.println("task list, " + list.getAdapter().getItemCount() + " tasks, first rows:");
        // At most four rows are printed, and fewer if fewer rows were laid out.
        for (int i = 0; i < Math.min(4, list.getChildCount()); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, R.id.tv_offer_name) + " | " + text(row, R.id.tv_offer_content) + " | " + text(row, R.id.tv_offer_coin));
        }
    }

    private static void printDetail(YoumiTaskDetailActivity detail) {
        layout(detail);
        RecyclerView steps = detail.findViewById(R.id.rv_task_step);
        // Child 0 of the step list is its header; step rows start at index 1.
        View header = steps.getChildAt(0);
        System.out.println("  detail: " + text(header, R.id.tv_task_name) + " | total " + text(header, R.id.tv_task_total_point)
                + " | button \"" + detail.doTaskView.getText() + "\"");
        for (int i = 1; i < steps.getChildCount(); i++) {
            View row = steps.getChildAt(i);
            View tag = row.findViewById(R.id.tv_task_step_tag);
            System.out.println("    step " + text(row, R.id.tv_task_step_num) + " " + text(row, R.id.tv_task_step_title) + " "
                    + text(row, R.id.tv_task_step_point) + (tag.getVisibility() == View.VISIBLE ? " [" + text(row, R.id.tv_task_step_tag) + "]" : ""));
        }
    }

    public static void install(String packageName) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(packageName);
        android.content.pm.ResolveInfo resolve = new android.content.pm.ResolveInfo();
        resolve.activityInfo = new android.content.pm.ActivityInfo();
        resolve.activityInfo.packageName = packageName;
        resolve.activityInfo.name = packageName + ".MainActivity";
        resolve.activityInfo.applicationInfo = info.applicationInfo;
        // Maps a main/launcher intent for this package to packageName + ".MainActivity", so
        // com.example.citybuilder resolves to com.example.citybuilder.MainActivity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launch, resolve);
    }

    private static void print(String label, String table) {
        // All-null arguments select every column and every row of the table.
        android.database.Cursor cursor = DatabaseManager.getInstance().getReadableDatabase().query(table, null, null, null, null, null, null);
        StringBuilder rows = new StringBuilder();
        while (cursor.moveToNext()) {
            rows.append(" {");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                rows.append(i == 0 ? "" : ", ").append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
            }
            rows.append('}');
        }
        cursor.close();
        DatabaseManager.getInstance().release();
        // Each row prints as {column=value, ...}, with getString giving numbers as text; an empty
        // table prints none.
        System.out.println(label + " (" + table + "):" + (rows.length() == 0 ? " none" : rows));
    }

    /** How many task lists the wall holds. */
    public static int taskLists(YoumiOffersWallActivity wall) {
        int lists = 0;
        for (androidx.fragment.app.Fragment fragment : wall.getSupportFragmentManager().getFragments()) {
            lists += fragment instanceof net.youmi.overseas.android.ui.fragment.YoumiAdsListFragment ? 1 : 0;
        }
        return lists;
    }

    public static String state(HttpServer server) throws Exception {
        // A GET on /state of the same server; \A makes the whole body one token, and an empty body
        // throws NoSuchElementException.
        return new java.util.Scanner(new java.net.URL("http://localhost:" + server.getAddress().getPort() + "/state").openStream()).useDelimiter("\\A").next();
    }

    private static void settle() throws InterruptedException {
        // There is no condition: 100 steps of 50 ms move the looper clock on by 5 s, with 10 ms of
        // real sleep per step for other threads.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /**
     * Walks depth-first, parent before children, starting with the view itself; a null view gives
     * an empty list.
     */
    public static <T extends View> List<T> findAll(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }

    public static String text(View view, int id) {
        // Returns the first TextView in that order, so an id naming a container reads its first
        // text child; id -1 searches the view itself, and an id that is not found gives "".
        for (TextView text : findAll(id == -1 ? view : view.findViewById(id), TextView.class)) {
            return text.getText().toString();
        }
        return "";
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Exact 1080x1920 measure and layout of the whole window, so the RecyclerViews create
        // their visible rows before children are read.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Runs the main looper, its clock 20 ms a step, until done or 300 steps have passed. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // done is tested before each step, so a condition already true moves nothing; the final
        // idle() runs tasks due now even when all 300 steps, 6 s of looper time, have run out.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
