/*
 * Drives the offer wall screens against a local server started through an example helper. The wall
 * is opened from a host activity, and setup waits for the first page. The tests then cover paging,
 * the debug guide dialog, a token error, the no-network state, the task detail flow, the records
 * tab, a detail with no steps, a failed records page, and recreation. The await, layout, text and
 * state helpers come from that example class; await polls a condition while work runs.
 */
package net.youmi.overseas.android.ui;

import static examples.OfferWallExample.await;
import static examples.OfferWallExample.layout;
import static examples.OfferWallExample.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import androidx.recyclerview.widget.RecyclerView;
import app.AppConfig;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.sun.net.httpserver.HttpServer;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import net.youmi.overseas.android.ui.fragment.YoumiUserTaskRecordFragment;
import net.youmi.overseas.android.ui.fragment.YoumiUserTaskRecordListFragment;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OfferWallScreensTest {
    private HttpServer server;
    private org.robolectric.android.controller.ActivityController<YoumiOffersWallActivity> controller;
    private YoumiOffersWallActivity wall;
    private RecyclerView list;
    private SmartRefreshLayout refresh;

    @Before
    public void openWall() throws Exception {
        server = examples.OfferWallExample.startSdk();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        YoumiOffersWallSdk.startOffersWall(host, "player-1");
        // The wall is built from the intent that startOffersWall issued, so it receives that
        // intent's extras.
        controller = Robolectric.buildActivity(YoumiOffersWallActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        wall = controller.get();
        // The list fragment attaches later, so the test waits before looking up its views.
        await(() -> wall.listFragment != null && wall.findViewById(R.id.rv_task) != null);
        list = wall.findViewById(R.id.rv_task);
        refresh = wall.findViewById(R.id.swipeRefresh);
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void wallPagesTheListAndShowsErrorsAndNoNetwork() throws Exception {
        assertEquals("Coins", text(wall.getWindow().getDecorView(), R.id.tv_currency));
        // The first page holds 20 tasks; loading more brings the total to 23.
        assertEquals(20, list.getAdapter().getItemCount());
        refresh.autoLoadMore();
        await(() -> list.getAdapter().getItemCount() > 20);
        assertEquals(23, list.getAdapter().getItemCount());

        // In debug mode a refresh shows the guide dialog for the first task.
        AppConfig.getInstance().debugEnabled = true;
        // Each new refresh waits for the layout to return to None, so the previous one has
        // finished.
        await(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        refresh.autoRefresh();
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof app.dialog.TaskGuideDialog);
        assertEquals("Space Miners", ((app.dialog.TaskGuideDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).titleView.getText());
        AppConfig.getInstance().debugEnabled = false;

        // With an expired token the refresh fails. The list empties, and the empty view shows the
        // message for code 5002.
        AppConfig.getInstance().serverToken = "expired";
        await(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        refresh.autoRefresh();
        await(() -> wall.hasListError);
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(wall.getString(R.string.youmi_net_err_code_5002), text(wall.emptyView, -1));

        // With no active network, the next refresh clears the error flag and hides the empty view.
        shadowOf((ConnectivityManager) wall.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        await(() -> refresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        refresh.autoRefresh();
        await(() -> !wall.hasListError);
        assertTrue(!wall.emptyView.isShown());
    }

    @Test
    public void tappedTaskOpensItsDetailWhoseStepIsSubmittedAndRecorded() throws Exception {
        // Laying out the wall creates the RecyclerView's child rows that getChildAt needs.
        layout(wall);
        list.getChildAt(1).performClick();
        android.content.Intent opened = shadowOf(wall).getNextStartedActivityForResult().intent;
        YoumiTaskDetailActivity detail = Robolectric.buildActivity(YoumiTaskDetailActivity.class, opened).setup().get();
        await(() -> detail.taskDetail != null);
        assertEquals("Daily Quiz", detail.taskDetail.getName());
        // The do-task button submits the step, and the detail then opens the web activity; the
        // regex keeps only the simple class name.
        detail.doTaskView.performClick();
        await(() -> detail.taskCompleted);
        assertEquals("YoumiWebActivity", shadowOf(detail).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
        detail.findViewById(R.id.fl_back).performClick();
        // The number of "task/list" pieces in the server state, taken before the result is
        // delivered.
        int lists = examples.OfferWallExample.state(server).split("task/list").length;
        // Delivering the detail's result to the wall makes it reload the list, which shows up as
        // more "task/list" entries.
        shadowOf(wall).receiveResult(opened, shadowOf(detail).getResultCode(), null);
        // A condition that never holds makes await run to its limit, which lets queued work
        // settle.
        await(() -> false);
        assertTrue(examples.OfferWallExample.state(server).split("task/list").length > lists);

        wall.findViewById(R.id.tv_tab_records).performClick();
        await(() -> false);
        RecyclerView rewarded = null;
        // Several RecyclerViews can share the record id, so the one with items is picked.
        for (RecyclerView view : examples.OfferWallExample.findAll(wall.getWindow().getDecorView(), RecyclerView.class)) {
            if (view.getId() == R.id.rv_task_record && view.getAdapter() != null && view.getAdapter().getItemCount() > 0) {
                rewarded = view;
            }
        }
        layout(wall);
        // The task submitted above appears as the first record.
        assertEquals("Daily Quiz", text(rewarded.getChildAt(0), R.id.tv_record_name));
    }

    @Test
    public void detailWithNoStepsAndAFailedRecordsPageKeepTheScreensWorking() throws Exception {
        YoumiTaskDetailActivity.start(wall, 1);
        YoumiTaskDetailActivity detail = Robolectric.buildActivity(YoumiTaskDetailActivity.class,
                shadowOf(wall).getNextStartedActivityForResult().intent).setup().get();
        await(() -> detail.taskDetail != null);
        // A detail with an empty step list and currentStep 0 must display without failing.
        detail.showTaskDetail(new com.google.gson.Gson().fromJson("{\"oid\":1,\"currentStep\":0,\"taskStepList\":[]}",
                net.youmi.overseas.android.mvp.model.TaskDetailEntity.class));
        assertTrue(detail.taskDetail.getTaskStepList().isEmpty());

        wall.findViewById(R.id.tv_tab_records).performClick();
        await(() -> false);
        YoumiUserTaskRecordListFragment records = (YoumiUserTaskRecordListFragment)
                ((YoumiUserTaskRecordFragment) wall.getSupportFragmentManager().findFragmentByTag("records")).getChildFragmentManager().getFragments().get(0);
        // Stopping the server makes the records load-more request fail.
        server.stop(0);
        records.refreshLayout.setEnableLoadMore(true);
        records.refreshLayout.autoLoadMore();
        await(() -> records.refreshLayout.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        // The failed load-more leaves pageIndex at 1 instead of advancing.
        assertEquals(1, records.pageIndex);
    }

    @Test
    public void recreatedWallKeepsItsOneTaskList() throws Exception {
        // Recreation destroys and rebuilds the activity, and its fragments are restored.
        controller.recreate();
        wall = controller.get();
        await(() -> false);
        // The wall must not add a second task list on top of the restored one, and listFragment
        // must point at the restored fragment.
        assertEquals(1, examples.OfferWallExample.taskLists(wall));
        assertTrue(wall.getSupportFragmentManager().getFragments().contains(wall.listFragment));
    }
}
