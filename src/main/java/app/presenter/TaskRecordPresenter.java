package app.presenter;

import api.ApiClient;
import api.ApiResult;

import contract.TaskRecordView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.youmi.overseas.android.mvp.model.TaskRecordListEntity;

import offerwall.NetErrorChecker;

import app.offers.util.SignedParams;

/**
 * Loads task records one page at a time. The page size is fixed at 20, the same as the task list.
 */
public class TaskRecordPresenter extends NetErrorChecker<TaskRecordView> implements contract.TaskRecordPresenter {

    public Disposable disposable;


    @Override
    public void detach() {
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    @Override
    public void loadTaskRecords(int page, int status) {
        checkNetwork();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("page", String.valueOf(page));
        paramsMap.put("page_size", String.valueOf(20));
        paramsMap.put("os", "2");
        // The status is sent exactly as given, with no range check.
        paramsMap.put("status", String.valueOf(status));

        disposable = ApiClient.getInstance().getTaskRecords(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<TaskRecordListEntity>>() {
                    @Override
                    public void accept(ApiResult<TaskRecordListEntity> result) throws Exception {
                        onTaskRecordListResult(result);
                    }
                }, new Consumer<Throwable>() {
                    // Transport errors, and a reply the success handler fails on, reach the view
                    // as the general error -5001, so its refresh or load-more ends.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        if (hasView())
                            view.showTaskRecordListError(-5001);
                    }
                });
    }


    /**
     * Unlike the task list, an empty list on code 0 is still passed to the view. Null data on code
     * 0 throws here and reaches the view through the error handler.
     */
    private void onTaskRecordListResult(ApiResult<TaskRecordListEntity> result) throws Exception {
        if (result.getCode() == 0) {
            if (hasView())
                view.showTaskRecordListSuccess(result.getData().getTaskEntityList());
        } else {
            if (hasView())
                view.showTaskRecordListError(result.getCode());
        }
    }
}
