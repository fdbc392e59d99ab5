/*
 * Shows one paged list of the user's task records for the recordStatus passed through newInstance.
 * initData reads that status, picks the empty text, attaches a TaskRecordPresenter and requests
 * page 1. The presenter answers through showTaskRecordListSuccess or showTaskRecordListError.
 * pageIndex is reset to 1 on refresh and advanced before each load-more, and the callbacks read it
 * to choose between replacing and appending. Tapping a record opens the task detail screen for the
 * record's oid.
 */
package net.youmi.overseas.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

import contract.TaskRecordView;
import app.presenter.TaskRecordPresenter;
import app.offers.util.NetworkUtils;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.base.YoumiBaseFragment;
import net.youmi.overseas.android.mvp.model.TaskRecordEntity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import net.youmi.overseas.android.ui.adapter.TaskRecordAdapter;
import net.youmi.overseas.android.utils.NetworkTypeEnum;

public class YoumiUserTaskRecordListFragment extends YoumiBaseFragment implements TaskRecordView {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    public TextView emptyView;

    /**
     * recordStatus is set only from the arguments bundle and is sent with every request.
     */
    public int pageIndex = 1, recordStatus;
    public List<TaskRecordEntity> recordList = new ArrayList<>();
    public TaskRecordAdapter adapter;
    public contract.TaskRecordPresenter presenter;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youmi_task_record_list;
    }

    @Override
    public void initData() {
        // Java assertions are off unless enabled, so a fragment created without arguments fails
        // with a NullPointerException on the next line instead.
        assert getArguments() != null;
        recordStatus = getArguments().getInt("recordStatus");
        // Status 1 gets the ongoing text, and every other value, 2 included, gets the rewarded
        // text.
        if(recordStatus == 1) {
            emptyView.setText(R.string.youmi_ongoing_empty_txt);
        }
        else {
            emptyView.setText(R.string.youmi_rewarded_empty_txt);
        }

        TaskRecordPresenter taskRecordPresenter = new TaskRecordPresenter();
        presenter = taskRecordPresenter;
        taskRecordPresenter.view = this;
        adapter = new TaskRecordAdapter(requireActivity(), recordList);
        // Record clicks go to openTaskDetail, which uses only the record's oid and not the
        // position.
        adapter.listener = this::openTaskDetail;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        presenter.loadTaskRecords(pageIndex, recordStatus);
    }

    private void openTaskDetail(int position, TaskRecordEntity entity) {
        YoumiTaskDetailActivity.start(requireActivity(), entity.getOid());
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_task_record);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        emptyView = view.findViewById(R.id.tv_empty);

        // The method references adapt onRefresh and onLoadMore to the library's single-method
        // listener interfaces.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        refreshLayout.setOnLoadMoreListener(this::onLoadMore);
    }

    private void onRefresh(RefreshLayout layout) {
        if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
            refreshLayout.finishRefresh();
            showNetErrDialog();
            return;
        }
        // A refresh always restarts at page 1, so the success path clears the old rows.
        pageIndex = 1;
        presenter.loadTaskRecords(pageIndex, recordStatus);
    }

    /**
     * showNetErrDialog is empty here, so with no network only finishLoadMore() runs.
     */
    private void onLoadMore(RefreshLayout layout) {
        if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
            refreshLayout.finishLoadMore();
            showNetErrDialog();
            return;
        }
        // The pre-increment changes pageIndex before the call, e.g. 1 becomes 2. The error
        // callback undoes this on failure.
        presenter.loadTaskRecords(++pageIndex, recordStatus);
    }

    /**
     * The status is stored in the arguments Bundle because a fragment recreated by the system
     * keeps its arguments, but not fields set elsewhere.
     */
    public static YoumiUserTaskRecordListFragment newInstance(int status) {
        YoumiUserTaskRecordListFragment fragment = new YoumiUserTaskRecordListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("recordStatus", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showTaskRecordListSuccess(List<TaskRecordEntity> list) {
        if (pageIndex == 1) {
            recordList.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Exactly 20 rows keep load-more on, and any smaller count, 0 included, turns it off.
        refreshLayout.setEnableLoadMore(list.size() == 20);
        // An empty later page leaves the rows and the empty text as they were. An empty page 1 has
        // already been cleared above, so the empty text is shown.
        if (list.isEmpty()) {
            if(pageIndex == 1) {
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {
            recordList.addAll(list);
            emptyView.setVisibility(View.GONE);
        }
        // Runs on every success, empty results included, so a cleared page 1 is redrawn as empty.
        adapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showTaskRecordListError(int code) {
        // Page 1 errors clear the rows and show the empty text. -5006 switches it to the ongoing
        // text on either tab. Errors on later pages keep the rows, and the failed page is asked
        // for again on the next load-more.
        if(pageIndex == 1) {
            refreshLayout.finishRefresh();
            recordList.clear();
            adapter.notifyDataSetChanged();
            if(code == -5006) {
                emptyView.setText(R.string.youmi_ongoing_empty_txt);
            }
            emptyView.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.finishLoadMore();
            // Steps back the page that the load-more handler advanced, e.g. 3 returns to 2.
            pageIndex--;
        }
    }

    @Override
    public void showNetErrDialog() {

    }

    public void showLoadingDialog() {

    }

    public void dismissLoadingDialog() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Any RESULT_OK result reloads page 1 through the refresh listener and its network
            // check.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the presenter that initData attached to this fragment.
        presenter.detach();
    }
}
