/*
 * Loads one offer's details and submits a completed step for it, each as a signed request whose
 * reply is handled on the main thread. A reply with code 0 goes to the view's success method, and
 * any other code goes to its error method with that code. A transport failure goes to the shared
 * network error dialog. Every view call waits for a hasView check.
 */
package app.presenter;

import api.ApiClient;
import api.ApiResult;

import contract.TaskDetailView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.youmi.overseas.android.mvp.model.TaskDetailEntity;

import offerwall.NetErrorChecker;

import app.offers.util.SignedParams;

/**
 * loadTaskDetail and submitStep add their requests to one composite, so detach disposes every
 * request still running.
 */
public class TaskDetailPresenter extends NetErrorChecker<TaskDetailView> implements contract.TaskDetailPresenter {

    public final CompositeDisposable disposable = new CompositeDisposable();


    @Override
    public void detach() {
        view = null;
        // clear disposes the running requests but leaves the composite usable, so the presenter
        // can start requests again after detach; dispose would cancel every later add at once.
        disposable.clear();
    }


    @Override
    public void loadTaskDetail(long offerId) {
        checkNetwork();
        Map<String, String> paramsMap = new HashMap<>();
        // The offer id is sent as a decimal string, for example 42 becomes "42"; the step id below
        // is sent the same way under step_id.
        paramsMap.put("oid", String.valueOf(offerId));

        disposable.add(ApiClient.getInstance().getTaskDetail(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<TaskDetailEntity>>() {
                    @Override
                    public void accept(ApiResult<TaskDetailEntity> result) throws Exception {
                        onTaskDetailResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onTaskDetailError(throwable);
                    }
                }));
    }


    @Override
    public void submitStep(long offerId, long stepId) {
        checkNetwork();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("oid", String.valueOf(offerId));
        paramsMap.put("step_id", String.valueOf(stepId));

        disposable.add(ApiClient.getInstance().submitStep(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                        onStepResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onStepError(throwable);
                    }
                }));
    }


    /**
     * On code 0 the data is passed to the view without a null check.
     */
    private void onTaskDetailResult(ApiResult<TaskDetailEntity> result) throws Exception {
        if (result.getCode() == 0) {
            if (hasView())
                view.showTaskDetail(result.getData());
        } else {
            if (hasView())
                view.showTaskDetailError(result.getCode());
        }
    }


    private void onTaskDetailError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (hasView())
            view.showNetErrDialog();
    }


    private void onStepResult(ApiResult result) throws Exception {
        if (result.getCode() == 0) {
            if (hasView())
                view.showStepSubmitSuccess();
        } else {
            if (hasView())
                view.showStepSubmitError(result.getCode());
        }
    }


    /**
     * A failed submit shows the same dialog as a failed detail load, so the view cannot tell them
     * apart.
     */
    private void onStepError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (hasView())
            view.showNetErrDialog();
    }
}
