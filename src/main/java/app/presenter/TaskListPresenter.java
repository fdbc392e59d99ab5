/*
 * Requests one page of offers, twenty per page, and sends the comma-joined list of installed
 * non-system packages with each signed request. The package list is read once when the presenter
 * is created and reused for every page. Replies arrive on the main thread. A non-empty list on
 * code 0 goes to the view, other codes go to its error method, and transport failures go to the
 * network error dialog.
 */
package app.presenter;

import android.util.Log;

import api.ApiClient;
import api.ApiResult;

import contract.TaskListView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.mvp.model.TaskListEntity;

import offerwall.NetErrorChecker;

import app.offers.util.InstalledPackages;
import app.offers.util.SignedParams;

public class TaskListPresenter extends NetErrorChecker<TaskListView> implements contract.TaskListPresenter {

    public Disposable disposable;
    public List<String> installedPackages;

    /**
     * Apps installed or removed after construction are not reflected until a new presenter is
     * made.
     */
    public TaskListPresenter() {
        installedPackages = InstalledPackages.getInstalledNonSystemPackages(YoumiOffersWallSdk.getInstance());
    }


    @Override
    public void detach() {
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    @Override
    public void loadTaskList(int page) {
        checkNetwork();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("page_size", String.valueOf(20));
        paramsMap.put("os", "2");
        StringBuilder xPkgs = new StringBuilder();
        // Joins names with commas and no trailing comma; an empty list sends an empty string.
        for (int i = 0, len = installedPackages.size(); i < len; i++) {
            xPkgs.append(i != (len - 1) ? installedPackages.get(i) + "," : installedPackages.get(i));
        }
        paramsMap.put("xpkgs", xPkgs.toString());

        disposable = ApiClient.getInstance().getTaskList(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<TaskListEntity>>() {
                    @Override
                    public void accept(ApiResult<TaskListEntity> result) throws Exception {
                        onTaskListResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onTaskListError(throwable);
                    }
                });
    }


    /**
     * On code 0 with null data or an empty list, the view receives no call at all, neither success
     * nor error.
     */
    private void onTaskListResult(ApiResult<TaskListEntity> result) throws Exception {
        if (result.getCode() == 0) {
            if (result.getData() != null)
                if (!result.getData().getTaskEntityList().isEmpty())
                    if (hasView())
                        view.showTaskListSuccess(result.getData().getTaskEntityList());
        } else {
            if (hasView())
                view.showTaskListError(result.getCode());
        }
    }


    private void onTaskListError(Throwable throwable) throws Exception {
        // Logs the message under the rewardWall tag before printing the trace.
        String tag = "rewardWall";
        Log.e(tag, "[RxJava Error:] " + throwable.getMessage());
        throwable.printStackTrace();
        if (hasView())
            view.showNetErrDialog();
    }
}
