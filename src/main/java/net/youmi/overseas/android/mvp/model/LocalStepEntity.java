/*
 * A getter-only holder with no constructor or setters, so its fields stay null or 0 unless
 * something fills them by reflection.
 */
package net.youmi.overseas.android.mvp.model;

/**
 * The app's local settings: its currency names, service pages and whether links open in the
 * browser (1) or in the SDK's web screen.
 */
public class LocalStepEntity {
    private String currencyName;
    private String currencyNameSingle;
    /**
     * A value missing from the data reads 0, not the 1 that picks the browser.
     */
    private int openWithBrowser;
    private String customerServiceUrl;
    private String userAgreementUrl;

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyNameSingle() {
        return currencyNameSingle;
    }

    public int getOpenWithBrowser() {
        return openWithBrowser;
    }

    public String getCustomerServiceUrl() {
        return customerServiceUrl;
    }

    public String getUserAgreementUrl() {
        return userAgreementUrl;
    }
}
