/*
 * Drives the four presenters against a local HTTP server, which is started before each test and
 * stopped after it. One Views object implements every view interface and appends one string per
 * callback to calls, so each assertion reads like a log line. next waits until one more entry
 * arrives and returns the newest, tying each presenter call to its own callback. register performs
 * a full registration and waits for its last callback before the test goes on.
 */
package app.presenter;

import static examples.OfferWallExample.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.AppConfig;
import com.sun.net.httpserver.HttpServer;
import contract.SdkView;
import contract.TaskDetailView;
import contract.TaskListView;
import contract.TaskRecordView;
import java.util.ArrayList;
import java.util.List;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import net.youmi.overseas.android.mvp.model.TaskEntity;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PresentersTest {
    private HttpServer server;
    private final List<String> calls = new ArrayList<>();

    private class Views implements SdkView, TaskListView, TaskRecordView, TaskDetailView {
        TaskDetailEntity detail;

        @Override public void showNetErrDialog() { calls.add("netErr"); }
        @Override public void showRegisterError(int code) { calls.add("registerError " + code); }
        @Override public void showLocalStepError(int code) { calls.add("localStepError " + code); }
        @Override public void showCurrencyName(String currencyName) { calls.add("currency " + currencyName); }
        /**
         * Only the last path segment is kept, so the log does not depend on the server's host or
         * port.
         */
        @Override public void showCustomerServiceUrl(String url) { calls.add("service " + url.replaceAll(".*/", "")); }
        @Override public void showUserAgreementUrl(String url) { calls.add("agreement " + url.replaceAll(".*/", "")); }
        @Override public void showTaskListSuccess(List<TaskEntity> list) { calls.add("tasks " + list.size() + " " + list.get(0).getName()); }
        @Override public void showTaskListError(int code) { calls.add("taskListError " + code); }
        @Override public void loadAntiCheating(String url) { }
        @Override public void showTaskRecordListSuccess(List<TaskRecordEntity> list) {
            // An empty list logs just "records 0", which the last assertion of the detail test
            // relies on.
            calls.add("records " + list.size() + (list.isEmpty() ? "" : " " + list.get(0).getName() + " step " + list.get(0).getStep()));
        }
        @Override public void showTaskRecordListError(int code) { calls.add("recordError " + code); }
        @Override public void showTaskDetail(TaskDetailEntity entity) {
            detail = entity;
            calls.add("detail " + entity.getName() + " step " + entity.getCurrentStep() + " status " + entity.getTaskStepList().get(0).getRecordStatus());
        }
        @Override public void showTaskDetailError(int code) { calls.add("detailError " + code); }
        @Override public void showStepSubmitSuccess() { calls.add("stepSubmitted"); }
        @Override public void showStepSubmitError(int code) { calls.add("stepError " + code); }
    }

    private final Views views = new Views();

    @Before
    public void start() throws Exception {
        server = examples.OfferWallExample.startSdk();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private String next() throws InterruptedException {
        int size = calls.size();
        // This waits for growth rather than for a particular entry, so the next callback of any
        // kind is returned.
        await(() -> calls.size() > size);
        return calls.get(calls.size() - 1);
    }

    private void register() throws InterruptedException {
        SdkPresenter presenter = new SdkPresenter();
        presenter.view = views;
        presenter.register();
        // The agreement URL is the last of the three registration callbacks, so seeing it means
        // registration has finished.
        await(() -> calls.contains("agreement agreement"));
    }

    @Test
    public void registerStoresTheSessionAndLoadsTheLocalSteps() throws Exception {
        // The advertising id lookup failed: registration goes on without it.
        await(() -> AppConfig.getInstance().advertisingId != null);
        // The test waits until advertisingId has been filled before clearing it, so the later fill
        // cannot undo the null.
        AppConfig.getInstance().advertisingId = null;
        // The device's id is unknown too: it goes out empty, and signed.
        android.provider.Settings.System.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(), "android_id", null);
        register();
        // The log holds exactly these three entries, so no error callback came in, even with both
        // ids missing.
        assertEquals("[currency Coins, service service, agreement agreement]", calls.toString());
        assertEquals("app-1001", AppConfig.getInstance().appId);
        assertTrue(AppConfig.getInstance().userId.matches("\\d+"));
        assertEquals("Coins", AppConfig.getInstance().currencyName);

        // An app key the server does not know yields code -1001 through showRegisterError.
        AppConfig.getInstance().appKey = "unknown";
        SdkPresenter presenter = new SdkPresenter();
        presenter.view = views;
        presenter.register();
        assertEquals("registerError -1001", next());
        // With the server stopped the request cannot connect, and the view sees showNetErrDialog
        // rather than an error code.
        server.stop(0);
        presenter.register();
        assertEquals("netErr", next());
    }

    @Test
    public void taskPagesEndWithMinus1300AndBadSessionsAreRefused() throws Exception {
        register();
        TaskListPresenter presenter = new TaskListPresenter();
        presenter.view = views;
        presenter.loadTaskList(1);
        // Page 1 holds 20 tasks and page 2 the remaining 3, so page 3 lies past the end and yields
        // -1300.
        assertEquals("tasks 20 Space Miners", next());
        presenter.loadTaskList(2);
        assertEquals("tasks 3 Robot Wars", next());
        presenter.loadTaskList(3);
        assertEquals("taskListError -1300", next());
        AppConfig.getInstance().signKey = "another key";
        presenter.loadTaskList(1);
        assertEquals("taskListError -5001", next());
        // The signing key stays wrong for this call too, so -5002 shows that the unknown token is
        // reported ahead of the bad signature.
        AppConfig.getInstance().serverToken = "unknown token";
        presenter.loadTaskList(1);
        assertEquals("taskListError -5002", next());
    }

    @Test
    public void submittedStepIsOngoingInDetailAndRecords() throws Exception {
        register();
        TaskDetailPresenter detail = new TaskDetailPresenter();
        detail.view = views;
        detail.loadTaskDetail(1);
        assertEquals("detail Space Miners step 1 status 0", next());
        // After submitStep, the reloaded detail shows the first step's record status changed from
        // 0 to 1.
        detail.submitStep(1, 101);
        assertEquals("stepSubmitted", next());
        detail.loadTaskDetail(1);
        assertEquals("detail Space Miners step 1 status 1", next());
        // Task 99 does not exist on the test server, so the view gets -1404.
        detail.loadTaskDetail(99);
        assertEquals("detailError -1404", next());

        TaskRecordPresenter records = new TaskRecordPresenter();
        records.view = views;
        records.loadTaskRecords(1, 1);
        assertEquals("records 1 Space Miners step 1", next());
        records.loadTaskRecords(1, 2);
        assertEquals("records 0", next());
    }
}
