/*
 * Shows one task's details and lets the user carry out its current step. loadContent reads the
 * order id, wires a presenter to this activity and requests the detail, which comes back through
 * showTaskDetail or showTaskDetailError. Tapping the button submits the current step. On success,
 * showStepSubmitSuccess opens the step's action link and sets two flags: pendingRefresh makes
 * onResume reload the detail once, and taskCompleted makes the back button return RESULT_OK. Every
 * method that touches a step reads taskDetail and currentStep, which only showTaskDetail assigns.
 */
package net.youmi.overseas.android.ui.activity;

import app.AppConfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.LoadingDialog;
import app.dialog.ToastDialog;
import app.offers.util.OfferLinkOpener;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import contract.TaskDetailPresenter;
import contract.TaskDetailView;

import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.mvp.model.TaskDetailEntity;
import net.youmi.overseas.android.ui.adapter.TaskDetailStepAdapter;
import net.youmi.overseas.android.utils.LinkUtils;


import unnamed.PermissionHelper;

public class YoumiTaskDetailActivity extends YoumiBaseActivity
        implements TaskDetailView {

    public RecyclerView recyclerView;
    public TaskDetailStepAdapter stepAdapter;
    public TextView doTaskView;
    public TaskDetailPresenter presenter;

    /**
     * Read from the "oid" extra and left at 0 when the extra is absent. It is passed to every load
     * and submit.
     */
    public long orderId;
    public TaskDetailEntity taskDetail;
    /**
     * One-based index of the current step as reported by the entity. Every lookup uses currentStep
     * - 1, so a value of 3 reads the third element of the step list.
     */
    public int currentStep;

    /**
     * Set after a successful submit so that the next onResume reloads the detail once. The reload
     * picks up the step's new status when the user returns from the opened link.
     */
    public boolean pendingRefresh = false;
    /**
     * Becomes true after any successful submit and makes the back button report RESULT_OK to the
     * caller.
     */
    public boolean taskCompleted = false;

    /**
     * Handle for the running countdown. It is disposed when the countdown reaches zero or the
     * activity is destroyed.
     */
    public Disposable countdownDisposable;

    /**
     * Passes the task id under "oid" and uses request code 101, so the caller receives the result
     * set in onBackClicked through onActivityResult.
     */
    public static void start(Activity activity, long taskId) {
        Intent intent = new Intent(activity, YoumiTaskDetailActivity.class);
        intent.putExtra("oid", taskId);
        activity.startActivityForResult(intent, 101);
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_youmi_task_detail;
    }

    @Override
    public void initViews() {
        setStatusBarStyle(0);

        TextView titleView = findViewById(R.id.tv_title);
        recyclerView = findViewById(R.id.rv_task_step);
        doTaskView = findViewById(R.id.tv_do_task);
        FrameLayout backLayout = findViewById(R.id.fl_back);

        titleView.setText(R.string.youmi_task_detail);
        doTaskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are ignored until a detail with at least one step has loaded. They are
                // also ignored when the current step has record status 2, which the step adapter
                // labels as rewarded.
                if (taskDetail != null && taskDetail.getTaskStepList() != null
                        && !taskDetail.getTaskStepList().isEmpty()
                        && taskDetail.getTaskStepList().get(currentStep - 1).getRecordStatus() != 2) {
                    // Steps with payout type 3 need the permission checked by PermissionHelper.
                    // Without it, the tip dialog is shown and nothing is submitted; the request
                    // itself follows when the dialog is dismissed.
                    if (taskDetail.getTaskStepList().get(currentStep - 1).getPayoutType() == 3
                            && !PermissionHelper.hasPermission(activityContext)) {
                        showPermissionTip();
                        return;
                    }
                    // The loading dialog cannot be cancelled, so showStepSubmitSuccess, showTaskDetail or
                    // showStepSubmitError has to hide it.
                    showLoading();
                    presenter.submitStep(orderId,
                            taskDetail.getTaskStepList().get(currentStep - 1).getId());
                }
            }
        });
        backLayout.setOnClickListener(this::onBackClicked);
    }

    @Override
    public void loadContent() {
        if (getIntent() != null && getIntent().hasExtra("oid")) {
            orderId = getIntent().getLongExtra("oid", 0);
        }

        // The dialog is hidden again by showTaskDetail or showTaskDetailError once the presenter
        // answers.
        showLoading();

        // The concrete presenter gets this activity as its view before loading, so its answers
        // arrive in the show methods below.
        app.presenter.TaskDetailPresenter presenterImpl = new app.presenter.TaskDetailPresenter();
        presenter = presenterImpl;
        presenterImpl.view = this;
        presenterImpl.loadTaskDetail(orderId);
    }

    @SuppressLint({"NotifyDataSetChanged", "UseCompatLoadingForDrawables"})
    @Override
    public void showTaskDetail(TaskDetailEntity taskDetailEntity) {
        // Presenter callbacks can arrive after the activity is gone. This check keeps them from
        // touching the dialog and views of a destroyed activity.
        if (isDestroyed()) return;
        hideLoading();

        this.taskDetail = taskDetailEntity;
        currentStep = taskDetailEntity.getCurrentStep();

        // With no steps there is nothing to index, so the list and the button stay as they were.
        if (taskDetail.getTaskStepList() == null || taskDetail.getTaskStepList().isEmpty()) return;

        // The adapter is built on the first load only. Later reloads from onResume swap in the new
        // entity and redraw every row.
        if (stepAdapter == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            stepAdapter = new TaskDetailStepAdapter(this, taskDetailEntity);
            recyclerView.setAdapter(stepAdapter);
        } else {
            stepAdapter.taskDetail = taskDetail;
            stepAdapter.notifyDataSetChanged();
        }

        int recordStatus = taskDetail.getTaskStepList().get(currentStep - 1).getRecordStatus();
        // Record status 2 hides the button for the current step entirely.
        if (recordStatus == 2) {
            doTaskView.setVisibility(View.GONE);
        } else {
            doTaskView.setVisibility(View.VISIBLE);

            long remainClickInterval = taskDetail.getTaskStepList().get(currentStep-1).getRemainClickInterval();
            // A positive remaining interval turns the button gray and starts the countdown, which
            // disables it. Otherwise the button is blue and shows the total payout followed by the
            // currency name.
            if (remainClickInterval > 0) {
                doTaskView.setBackground(activityContext.getResources().getDrawable(R.drawable.shape_gray_dd_rad_8));
                startCountdown(remainClickInterval);
            } else {
                doTaskView.setBackground(activityContext.getResources().getDrawable(R.drawable.shape_blue_rad_8));
                doTaskView.setText(activityContext.getString(R.string.youmi_earn_coins,
                        this.taskDetail.getTotPayout() + AppConfig.getInstance().currencyName));
            }
        }
    }

    @Override
    public void showNetErrDialog() {
        showNoNetworkToast();
    }

    @Override
    public void showTaskDetailError(int code) {
        if (isDestroyed()) return;
        hideLoading();
        // A failed detail load closes the screen without setting a result.
        finish();
    }

    @Override
    public void showStepSubmitError(int code) {
        // Only the dialog is dismissed; the button and the flags stay as they were, so the user
        // can tap again.
        hideLoading();
    }

    /**
     * The dialog is created on first use and reused for later loads and submits.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activityContext);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Ticks arrive on the main thread once per second, starting after a one-second delay and
     * carrying 0, 1, 2 and so on. With seconds = 3, ticks 0, 1 and 2 show 00:00:03, 00:00:02 and
     * 00:00:01 with the button disabled. Tick 3 re-enables it, restores the blue payout label and
     * disposes the subscription.
     */
    public void startCountdown(long seconds) {
        if (isDestroyed()) return;
        try {
            countdownDisposable = io.reactivex.Observable.interval(1L, 1L, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(second -> {
                        long remaining = seconds - second;
                        if (second == seconds) {
                            doTaskView.setEnabled(true);
                            doTaskView.setBackground(activityContext.getResources().getDrawable(R.drawable.shape_blue_rad_8));
                            doTaskView.setText(activityContext.getString(R.string.youmi_earn_coins,
                                    this.taskDetail.getTotPayout() + AppConfig.getInstance().currencyName));
                            countdownDisposable.dispose();
                        } else {
                            doTaskView.setText(String.format(getString(R.string.step_click_after),
                                    countTime(remaining * 1000L)));
                            doTaskView.setEnabled(false);
                        }
                    }, Throwable::printStackTrace);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Formats a span of milliseconds as hh:mm:ss with two-digit zero padding, dropping fractions
     * of a second. For example, 3725000 ms is 3725 s, which splits into 62 min 5 s and then 1 h 2
     * min, giving "01:02:05". Hours of 100 or more print with three digits.
     */
    private String countTime(long millis) {
        int seconds = (int) (millis / 1000);
        int minutes = 0;
        int hours = 0;
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds = seconds % 60;
        }
        if (minutes >= 60) {
            hours = minutes / 60;
            minutes = minutes % 60;
        }
        return (hours >= 10 ? hours : "0" + hours) + ":" + (minutes >= 10 ? minutes : "0" + minutes) + ":"
                + (seconds >= 10 ? seconds : "0" + seconds);
    }

    @Override
    public void showStepSubmitSuccess() throws Exception {
        if (isDestroyed()) return;
        hideLoading();

        // Both flags are set before any link opens. The reload then runs when this activity
        // resumes, and a later back press reports RESULT_OK.
        taskCompleted = true;

        pendingRefresh = true;

        // Payout type 1 opens the in-app web screen unless links open in the browser; otherwise
        // it falls through to LinkUtils.
        if (taskDetail.getTaskStepList().get(currentStep - 1).getPayoutType() == 1) {
            if (!AppConfig.getInstance().openWithBrowser) {
                String url = taskDetail.getTaskStepList().get(currentStep - 1).getActionLink();
                String title = taskDetail.getTaskStepList().get(currentStep - 1).getTitle();
                Intent intent = new Intent(this, YoumiWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
                return;
            }
        } else {
            // For other payout types, OfferLinkOpener is tried first and may open the link itself.
            // The method stops there if it returns true, if the link is a Play Store details URL
            // or an android-app link, or if the payout type is not 2. Only a type-2 link that
            // passes all of these checks goes on to the web screen or to LinkUtils.
            if (OfferLinkOpener.handleOfferClick(this,
                    taskDetail.getTaskStepList().get(currentStep - 1).getActionLink(),
                    String.valueOf(taskDetail.getTaskStepList().get(currentStep - 1).getId()),
                    taskDetail.getOid(), 0,
                    taskDetail.getTaskStepList().get(currentStep - 1).getId(),
                    taskDetail.getTaskStepList().get(currentStep - 1).getStep(),
                    taskDetail.getTaskStepList().get(currentStep - 1).getPayoutType(),
                    taskDetail.getTaskStepList().get(currentStep - 1).getExperienceDuration(),
                    taskDetail.getPackageName()) ||
                    taskDetail.getTaskStepList().get(currentStep - 1).getActionLink().startsWith("https://play.google.com/store/apps/details?") ||
                    taskDetail.getTaskStepList().get(currentStep - 1).getActionLink().startsWith("android-app://") ||
                    taskDetail.getTaskStepList().get(currentStep - 1).getPayoutType() != 2) return;
            if (!AppConfig.getInstance().openWithBrowser) {
                String url = taskDetail.getTaskStepList().get(currentStep - 1).getActionLink();
                String title = taskDetail.getTaskStepList().get(currentStep - 1).getTitle();
                Intent intent = new Intent(this, YoumiWebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
                return;
            }
        }

        // Reached only by type 1 or type 2 links when openWithBrowser is set.
        LinkUtils.openLink(this,
                taskDetail.getTaskStepList().get(currentStep - 1).getActionLink());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detach();
        // Stops the countdown so its ticks no longer update the button of a destroyed activity.
        if (countdownDisposable != null) {
            countdownDisposable.dispose();
            countdownDisposable = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before reloading, so each successful submit causes one reload.
        // presenter stays null until loadContent has run.
        if (presenter != null && pendingRefresh) {
            pendingRefresh = false;
            presenter.loadTaskDetail(orderId);
        }
    }

    private void onPermissionTipDismissed(DialogInterface dialogInterface) {
        // The permission request runs once the tip dialog is dismissed, however it was closed.
        PermissionHelper.requestPermission(activityContext);
    }

    private void onBackClicked(View view) {
        // Reports RESULT_OK only if a step was submitted while this screen was open; otherwise the
        // caller gets the default RESULT_CANCELED.
        if (taskCompleted) {
            setResult(RESULT_OK);
        }
        finish();
    }

    public final void showPermissionTip() {
        ToastDialog tipDialog = new ToastDialog(this);
        tipDialog.tipsView.setText(R.string.task_detail_request_permissions_tips);
        tipDialog.setOnDismissListener(this::onPermissionTipDismissed);
        tipDialog.show();
    }
}
