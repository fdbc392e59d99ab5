/*
 * What the registration presenter reports to its view: error codes, the currency name and the two
 * service page URLs, plus the network error from NetErrorView.
 */
package contract;

import offerwall.NetErrorView;

public interface SdkView extends NetErrorView {
    void showRegisterError(int code);

    void showLocalStepError(int code);

    void showCurrencyName(String currencyName);

    void showCustomerServiceUrl(String url);

    void showUserAgreementUrl(String url);
}
