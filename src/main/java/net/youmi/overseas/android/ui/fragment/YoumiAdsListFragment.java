/*
 * Shows the paged list of offer tasks inside YoumiOffersWallActivity, with pull-to-refresh and
 * load-more. initData attaches a TaskListPresenter to this view and requests page 1. The presenter
 * answers through showTaskListSuccess, showTaskListError or showNetErrDialog, which close the
 * indicator, update taskList and toggle the activity's emptyView and hasListError. pageIndex is
 * shared state: the handlers set or advance it before each request, and the callbacks read it to
 * choose between replacing and appending. Clicking a task loads a signed URL into the fragment's
 * WebView and opens the task detail screen.
 */
package net.youmi.overseas.android.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppConfig;
import contract.TaskListView;
import offerwall.NetErrorChecker;
import app.dialog.TaskGuideDialog;
import app.presenter.TaskListPresenter;
import app.offers.util.NetworkUtils;
import app.offers.util.SignedParams;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.base.YoumiBaseFragment;
import net.youmi.overseas.android.mvp.model.TaskEntity;
import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;
import net.youmi.overseas.android.ui.activity.YoumiTaskDetailActivity;
import net.youmi.overseas.android.ui.adapter.TaskAdapter;
import net.youmi.overseas.android.utils.NetworkTypeEnum;

public class YoumiAdsListFragment extends YoumiBaseFragment implements TaskListView {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;
    /**
     * This list is the same instance the adapter displays. It is changed in place and then
     * followed by notifyDataSetChanged.
     */
    public List<TaskEntity> taskList = new ArrayList<>();
    /**
     * Page number of the last request, starting at 1. While it is 1, a successful result replaces
     * taskList instead of appending to it.
     */
    public int pageIndex = 1;
    public TaskAdapter taskAdapter;
    /**
     * Declared as the contract type, but onOfferClick casts it to the concrete TaskListPresenter,
     * so it must hold that class.
     */
    public contract.TaskListPresenter presenter;
    /**
     * Receives only the signed URL of a clicked task, and is destroyed in onDestroyView.
     */
    public WebView webView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_youmi_ads_list;
    }

    @Override
    public void initView(View view) {
        recyclerView = view.findViewById(R.id.rv_task);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        webView = view.findViewById(R.id.web_task_detail);

        // Both handlers check connectivity first. With no network no request is sent; finishRefresh() or finishLoadMore()
        // is called as on the result paths, then showNetErrDialog runs.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout layout) {
                if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
                    refreshLayout.finishRefresh();
                    showNetErrDialog();
                    return;
                }
                // Refresh always restarts at page 1, so the success path clears the old rows
                // before adding the new batch.
                pageIndex = 1;
                presenter.loadTaskList(pageIndex);
            }
        });
        refreshLayout.setOnLoadMoreListener(new com.scwang.smart.refresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout layout) {
                if (NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance()) == NetworkTypeEnum.NO_NETWORK) {
                    refreshLayout.finishLoadMore();
                    showNetErrDialog();
                    return;
                }
                // The pre-increment moves pageIndex before the request, e.g. from 1 to 2, so the
                // callbacks see 2 and append.
                presenter.loadTaskList(++pageIndex);
            }
        });
    }

    @Override
    public void initData() {
        TaskListPresenter taskListPresenter = new TaskListPresenter();
        presenter = taskListPresenter;
        // The presenter reports results by calling the TaskListView methods on this fragment
        // through its view field.
        taskListPresenter.view = this;
        // The adapter gets taskList itself, so later clear and addAll calls change what it shows.
        taskAdapter = new TaskAdapter(requireActivity(), taskList);
        taskAdapter.listener = new TaskAdapter.OnTaskClickListener() {
            @Override
            public void onOfferClick(TaskEntity entity) {
                long id = entity.getId();
                NetErrorChecker<TaskListView> basePresenter = (TaskListPresenter) presenter;
                basePresenter.checkNetwork();
                // Build the signed anti-cheating URL for the clicked task
                HashMap<String, String> params = new HashMap<>();
                // The task id is the only input parameter, under "oid". Every entry of the map
                // returned by buildSignedParams is written into the query.
                params.put("oid", String.valueOf(id));
                Map<String, String> signedParams = SignedParams.buildSignedParams(params);
                StringBuilder builder = new StringBuilder(api.ApiClient.getBaseUrl() + "zz?");
                for (Map.Entry<String, String> entry : signedParams.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append("=");
                    builder.append(entry.getValue());
                    builder.append("&");
                }
                // Drops the trailing '&', e.g. base + "zz?a=1&b=2&" becomes base + "zz?a=1&b=2".
                // With an empty map it would drop the '?' instead.
                String url = builder.substring(0, builder.length() - 1);
                // The URL is loaded only while the presenter still holds a view, which here is
                // this fragment.
                if (basePresenter.hasView()) {
                    basePresenter.view.loadAntiCheating(url);
                }
                // The detail screen opens whether or not the URL was loaded.
                YoumiTaskDetailActivity.start(requireActivity(), entity.getId());
            }
        };
        recyclerView.setAdapter(taskAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        presenter.loadTaskList(pageIndex);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showTaskListSuccess(List<TaskEntity> list) {
        // Results can arrive after the activity is gone. Returning early keeps the views and
        // requireActivity() from being touched then.
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        // In debug mode every non-empty batch, later pages included, opens the guide dialog for
        // that batch's first task.
        if (!list.isEmpty() && AppConfig.getInstance().debugEnabled) {
            showGuideTaskDialog(list.get(0));
        }

        if (pageIndex == 1) {
            taskList.clear();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }
        // Load-more stays on only when exactly 20 rows arrived. For example, 20 keeps it on, while
        // 7 or 0 turn it off.
        refreshLayout.setEnableLoadMore(list.size() == 20);
        // On page 1 this follows the clear above, so the list becomes exactly this batch.
        taskList.addAll(list);
        taskAdapter.notifyDataSetChanged();

        // The cast requires the host to be YoumiOffersWallActivity, or it throws
        // ClassCastException. A success clears the error flag and hides the activity's empty view.
        YoumiOffersWallActivity wallActivity = (YoumiOffersWallActivity) requireActivity();
        wallActivity.hasListError = false;
        wallActivity.emptyView.setVisibility(View.GONE);
    }

    public void showGuideTaskDialog(TaskEntity task) {
        TaskGuideDialog dialog = new TaskGuideDialog(requireActivity());
        dialog.bind(task);
        // The guide dialog for the given task cannot be dismissed by tapping outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void showTaskListError(int code) {
        // Same finishRefresh()/finishLoadMore() split as on success, chosen by the page that was just requested.
        if (pageIndex == 1) {
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMore();
        }

        // Code -1300 on a later page keeps the rows already shown and passes false to setEnableLoadMore(). Every
        // other case clears the list and shows the error state.
        if(code == -1300 && pageIndex != 1) {
            refreshLayout.setEnableLoadMore(false);
        }
        else {
            taskList.clear();
            taskAdapter.notifyDataSetChanged();

            // This cast runs outside the try below. If the activity is destroyed, the method
            // returns after the rows were already cleared.
            YoumiOffersWallActivity wallActivity = (YoumiOffersWallActivity) requireActivity();
            if (wallActivity.isDestroyed()) {
                return;
            }
            try {
                switch (code) {
                    case -1300:
                        wallActivity.emptyView.setListStatusContent(wallActivity.getString(R.string.youmi_net_err_code_1300));
                        wallActivity.emptyView.setListStatusImg(R.mipmap.ic_empty);
                        break;
                    case -5006:
                        wallActivity.emptyView.setListStatusContent(wallActivity.getString(R.string.youmi_net_err_code_5006));
                        wallActivity.emptyView.setListStatusImg(R.mipmap.ic_error);
                        break;

                    case -5002:
                        wallActivity.emptyView.setListStatusContent(wallActivity.getString(R.string.youmi_net_err_code_5002));
                        wallActivity.emptyView.setListStatusImg(R.mipmap.ic_error);
                        break;
                    // -5001 has no body and falls into default, so it shares that text and image
                    // with any code not listed.
                    case -5001:

                    default:
                        wallActivity.emptyView.setListStatusContent(wallActivity.getString(R.string.youmi_net_err_code_5001));
                        wallActivity.emptyView.setListStatusImg(R.mipmap.ic_error);
                        break;
                }
                // The empty view is shown only while the activity's list fragment is added and
                // visible. hasListError becomes true either way.
                Fragment listFragment = wallActivity.listFragment;
                if (listFragment != null && listFragment.isAdded() && wallActivity.listFragment.isVisible()) {
                    wallActivity.emptyView.setVisibility(View.VISIBLE);
                }

                wallActivity.hasListError = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void loadAntiCheating(String url) {
        // JavaScript and plugin state are switched on before each load, and the same WebView is
        // reused for every click.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.loadUrl(url);
    }

    @Override
    public void showNetErrDialog() {
        if (getActivity() == null || getActivity().isDestroyed() || getActivity().isFinishing()) {
            return;
        }

        // Both finishRefresh() and finishLoadMore() are called because this path can be reached from either the refresh or
        // the load-more handler.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        // A network error hides the empty view and clears hasListError, so the list error state is
        // not shown for it.
        YoumiOffersWallActivity wallActivity = (YoumiOffersWallActivity) requireActivity();
        wallActivity.hasListError = false;
        wallActivity.emptyView.setVisibility(View.GONE);

    }

    public void showLoadingDialog() {

    }

    public void dismissLoadingDialog() {

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // autoRefresh fires the refresh listener as if the user had pulled, so page 1 reloads
            // through the same network check.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The presenter is detached first. The WebView then has its children removed before
        // destroy() releases it.
        presenter.detach();
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

}
