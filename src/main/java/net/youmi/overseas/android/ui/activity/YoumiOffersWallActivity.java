/*
 * loadContent creates the presenter, gives it this activity as its view and asks it to register.
 * Errors from registration or from loading the settings fill emptyView. The currency name
 * callback, which arrives after registration, also creates the two fragments once, adds them to
 * fl_content under the tags list and records, and hides the records. The tabs then swap which
 * fragment is shown, and the service links open in YoumiWebActivity once their URLs have arrived.
 * Results from started activities are passed on to the list and to every page inside the records
 * fragment.
 */
package net.youmi.overseas.android.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.presenter.SdkPresenter;
import contract.SdkView;
import net.youmi.overseas.android.R;
import net.youmi.overseas.android.base.YoumiBaseActivity;
import net.youmi.overseas.android.base.YoumiWebActivity;
import net.youmi.overseas.android.ui.fragment.YoumiAdsListFragment;
import net.youmi.overseas.android.ui.fragment.YoumiUserTaskRecordFragment;
import net.youmi.overseas.android.ui.widget.ListStatusView;

/**
 * The offer wall: registers the device, then shows the task list and, on its tab, the user's task
 * records. The list fragment reports its errors through emptyView and hasListError.
 */
public class YoumiOffersWallActivity extends YoumiBaseActivity implements SdkView {
    /**
     * Null until showCurrencyName adds the fragments or initViews finds them restored. The methods
     * here check listFragment alone, since both fields are set together.
     */
    public Fragment listFragment;
    public Fragment recordFragment;
    public ListStatusView emptyView;
    /**
     * Not set in this class; showTab reads it to decide whether emptyView comes back with the task
     * tab.
     */
    public boolean hasListError;
    public SdkPresenter presenter;
    private TextView currencyView, tasksTab, recordsTab, customerServiceView, userAgreementView;
    /**
     * Null until the presenter reports them, so a tap before then does nothing.
     */
    private String customerServiceUrl, userAgreementUrl;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_youmi_offers_wall;
    }

    @Override
    public void initViews() {
        setStatusBarStyle(StatusBarStyle.GRADIENT_BLUE);
        currencyView = findViewById(R.id.tv_currency);
        emptyView = findViewById(R.id.empty_view);
        tasksTab = findViewById(R.id.tv_tab_tasks);
        recordsTab = findViewById(R.id.tv_tab_records);
        customerServiceView = findViewById(R.id.tv_customer_service);
        userAgreementView = findViewById(R.id.tv_user_agreement);
        tasksTab.setOnClickListener(v -> showTab(true));
        recordsTab.setOnClickListener(v -> showTab(false));
        customerServiceView.setOnClickListener(v -> openPage(customerServiceUrl, customerServiceView.getText()));
        userAgreementView.setOnClickListener(v -> openPage(userAgreementUrl, userAgreementView.getText()));
        // A recreated wall gets its lists back from the system.
        listFragment = getSupportFragmentManager().findFragmentByTag("list");
        recordFragment = getSupportFragmentManager().findFragmentByTag("records");
        if (listFragment != null) {
            // Restored tabs follow whichever fragment is visible: a hidden list means the records
            // tab was last selected.
            tasksTab.setSelected(!listFragment.isHidden());
            recordsTab.setSelected(listFragment.isHidden());
        }
    }

    /** The task detail is started for a result on this activity; its lists refresh on it. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (listFragment != null) {
            // The records fragment holds its pages in its child fragment manager, so each page is
            // handed the result directly.
            listFragment.onActivityResult(requestCode, resultCode, data);
            for (Fragment page : recordFragment.getChildFragmentManager().getFragments()) {
                page.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void loadContent() {
        presenter = new SdkPresenter();
        // The view is set before register so that the presenter's callbacks have somewhere to
        // report.
        presenter.view = this;
        presenter.register();
    }

    private void openPage(String url, CharSequence title) {
        // A null URL means that page has not been reported yet, so the tap is ignored.
        if (url != null) {
            startActivity(new Intent(this, YoumiWebActivity.class).putExtra("url", url).putExtra("title", title.toString()));
        }
    }

    /** The list's error stays in emptyView while the records are shown, and shows again with the list. */
    private void showTab(boolean tasks) {
        if (listFragment == null) {
            return;
        }
        tasksTab.setSelected(tasks);
        recordsTab.setSelected(!tasks);
        // commitNow runs the swap at once, so the fragments' visibility matches the tab state
        // before the method returns.
        getSupportFragmentManager().beginTransaction()
                .show(tasks ? listFragment : recordFragment)
                .hide(tasks ? recordFragment : listFragment)
                .commitNow();
        // On the records tab the status is always hidden; on the task tab it shows only when
        // hasListError is true.
        emptyView.setVisibility(tasks && hasListError ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills and shows the shared status view; in this class only showTab hides it again.
     */
    private void showStatus(String content, int imgResId) {
        emptyView.setListStatusContent(content);
        emptyView.setListStatusImg(imgResId);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRegisterError(int code) {
        showStatus(getString(R.string.youmi_register_error, code), R.mipmap.ic_error);
    }

    @Override
    public void showLocalStepError(int code) {
        // Uses the same text as showRegisterError, so the two failures differ only by the code
        // shown.
        showStatus(getString(R.string.youmi_register_error, code), R.mipmap.ic_error);
    }

    /** The settings arrive once registration is done: the lists start then. */
    @Override
    public void showCurrencyName(String currencyName) {
        currencyView.setText(currencyName);
        // Only the first report creates the fragments. A repeat call, or an activity with restored
        // fragments, keeps the existing ones, so none are added twice.
        if (listFragment == null) {
            listFragment = new YoumiAdsListFragment();
            recordFragment = new YoumiUserTaskRecordFragment();
            // These tags must match the lookups in initViews, or a recreated wall would not find
            // its fragments.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, listFragment, "list")
                    .add(R.id.fl_content, recordFragment, "records")
                    .hide(recordFragment)
                    .commitNow();
            tasksTab.setSelected(true);
        }
    }

    @Override
    public void showCustomerServiceUrl(String url) {
        customerServiceUrl = url;
    }

    @Override
    public void showUserAgreementUrl(String url) {
        userAgreementUrl = url;
    }

    @Override
    public void showNetErrDialog() {
        // A network error only raises a no-network toast; the status view is left as it is.
        showNoNetworkToast();
    }

    @Override
    public void onDestroy() {
        // The presenter is detached before the activity's own teardown runs.
        presenter.detach();
        super.onDestroy();
    }
}
