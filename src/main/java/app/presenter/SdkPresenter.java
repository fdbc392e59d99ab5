/*
 * Registers the SDK with the server and then loads its settings. register collects device, locale,
 * install, network and root details into a signed parameter map. A successful reply stores the app
 * id, decoded sign key, server token and user id in the AppConfig singleton, and only then starts
 * three follow-up requests. Each request runs on the io scheduler and delivers its result to the
 * main thread, where the private handlers update AppConfig and, after a hasView check, the
 * SdkView. Within this class, the follow-up requests start only from a successful register reply.
 */
package app.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import api.ApiClient;
import api.ApiResult;

import app.AppConfig;

import contract.SdkView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.youmi.overseas.android.YoumiOffersWallSdk;
import net.youmi.overseas.android.mvp.model.LocalStepEntity;
import net.youmi.overseas.android.mvp.model.SdkRegisterEntity;
import net.youmi.overseas.android.utils.NetworkTypeEnum;
import net.youmi.overseas.android.utils.SignKeyDecoder;

import offerwall.NetErrorChecker;

import app.offers.util.InstalledPackages;
import app.offers.util.NetworkUtils;
import app.offers.util.RootChecker;
import app.offers.util.SignedParams;

public class SdkPresenter extends NetErrorChecker<SdkView> implements contract.SdkPresenter {

    /**
     * Holds the most recently started request: each method that starts one assigns it here, and
     * detach disposes whatever it holds.
     */
    public Disposable disposable;

    @Override
    public void detach() {
        // The view reference is cleared first, and the result handlers only call the view after a
        // hasView check.
        view = null;
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }


    @Override
    public void register() {
        checkNetwork();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("aid", AppConfig.getInstance().appKey);
        paramsMap.put("osv", android.os.Build.VERSION.RELEASE);
        paramsMap.put("model", android.os.Build.MODEL);
        paramsMap.put("brand", android.os.Build.BRAND);
        Context context = YoumiOffersWallSdk.getInstance();
        String deviceName = "";
        try {
            // The bluetooth_name setting is read only below API level 31; on newer releases, or if
            // the lookup throws, device_name is sent as an empty string.
            if (android.os.Build.VERSION.SDK_INT < 31) {
                deviceName = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paramsMap.put("device_name", deviceName);
        // The advertising id is looked up on a thread at init; until it is known SignedParams sends
        // it empty.
        paramsMap.put("gaid", AppConfig.getInstance().advertisingId);
        paramsMap.put("android_id", Settings.System.getString(YoumiOffersWallSdk.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
        Context packageContext = YoumiOffersWallSdk.getInstance();
        String pkgName = "";
        // Without a context the package field is sent as an empty string.
        if (packageContext != null) {
            pkgName = packageContext.getPackageName();
        }
        paramsMap.put("package", pkgName);

        paramsMap.put("third_uid", AppConfig.getInstance().token);
        paramsMap.put("lang", Locale.getDefault().getLanguage());
        paramsMap.put("device_country", Locale.getDefault().getCountry());
        Context installContext = YoumiOffersWallSdk.getInstance();
        String installTime = "";
        try {
            // firstInstallTime is in milliseconds since the epoch. It is formatted as yyyy-MM-dd
            // HH:mm:ss in the device's default time zone, and stays empty if the package lookup
            // fails.
            long time = installContext.getPackageManager().getPackageInfo(installContext.getPackageName(), 0).firstInstallTime;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(time);
            installTime = sdf.format(date);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        paramsMap.put("first_install_time", installTime);

        NetworkTypeEnum networkTypeEnum = NetworkUtils.getNetworkType(YoumiOffersWallSdk.getInstance());
        // Maps the connection type to the server's string, for example WIFI becomes "wifi" and
        // MOBILE_4G becomes "4G". A null type, or any constant without its own case, leaves
        // "no_network".
        String network = "no_network";
        if (networkTypeEnum != null) {
            switch (networkTypeEnum) {
                case MOBILE:
                    network = "mobile";
                    break;
                case WIFI:
                    network = "wifi";
                    break;
                case MOBILE_5G:
                    network = "5G";
                    break;
                case MOBILE_4G:
                    network = "4G";
                    break;
                case MOBILE_3G:
                    network = "3G";
                    break;
                case MOBILE_2G:
                    network = "2G";
                    break;
                case UNKNOWN:
                    network = "unknown";
                    break;
                default:
                    break;
            }
        }
        paramsMap.put("network", network);

        // rooted if built with test-keys, a known su binary exists, or RootChecker reports it
        boolean isRoot = false;
        String hw = android.os.Build.TAGS;
        if (!isRoot && (hw != null && hw.contains("test-keys"))) {
            isRoot = true;
        }
        if (!isRoot) {
            String[] paths = {
                    "/system/app/Superuser.apk", "/sbin/su", "/system/bin/su",
                    "/system/xbin/su", "/data/local/xbin/su", "/data/local/bin/su",
                    "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su",
                    "/su/bin/su"
            };
            int length = paths.length;
            int i = 0;
            // The paths are checked in order and the loop stops at the first one that exists.
            do {
                if (i >= length) {
                    break;
                }
                File file = new File(paths[i]);
                if (file.exists()) {
                    isRoot = true;
                    break;
                }
                ++i;
            } while (true);
        }
        // RootChecker is consulted only when the build tags and every listed path show no root.
        if (!isRoot) {
            isRoot = RootChecker.isRooted();
        }
        // Sent as "1" or "0" rather than as a boolean string.
        paramsMap.put("is_root", String.valueOf(isRoot ? 1 : 0));

        // The map goes through SignedParams before sending. The reply and any error are handled on
        // the main thread, and the subscription is kept so detach can cancel it.
        disposable = ApiClient.getInstance().registerSdk(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<SdkRegisterEntity>>() {
                    @Override
                    public void accept(ApiResult<SdkRegisterEntity> result) throws Exception {
                        onRegisterResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onRegisterError(throwable);
                    }
                });
    }


    @Override
    public void loadLocalSteps() {
        checkNetwork();
        Map<String, String> paramsMap = new HashMap<>();
        // Only the app key is sent, and unlike the other requests here the map is passed without
        // SignedParams.
        paramsMap.put("aid", AppConfig.getInstance().appKey);

        disposable = ApiClient.getInstance().getLocalSteps(paramsMap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult<LocalStepEntity>>() {
                    @Override
                    public void accept(ApiResult<LocalStepEntity> result) throws Exception {
                        onLocalStepResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onLocalStepError(throwable);
                    }
                });
    }


    public void reportSdkVersion() {
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("sdk", "1");
        // The reply's content is ignored; only a failure reaches the view, as the general network
        // error dialog.
        disposable = ApiClient.getInstance().reportSdkVersion(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        onSdkVersionError(throwable);
                    }
                });
    }


    public void reportInstalledPackages() {
        Map<String, String> paramsMap = new HashMap<>();
        List<String> installedPackages = InstalledPackages.getInstalledNonSystemPackages(YoumiOffersWallSdk.getInstance());
        StringBuilder xPkgs = new StringBuilder();
        // Joins package names with commas and no trailing comma: [a, b, c] becomes "a,b,c", and an
        // empty list sends an empty string.
        for (int i = 0, len = installedPackages.size(); i < len; i++) {
            xPkgs.append(i != (len - 1) ? installedPackages.get(i) + "," : installedPackages.get(i));
        }
        paramsMap.put("xpkgs", xPkgs.toString());       //已安装APP清单

        // Both the reply and any failure are ignored apart from printing the stack trace, so this
        // report never reaches the view.
        disposable = ApiClient.getInstance().reportInstalledPackages(SignedParams.buildSignedParams(paramsMap))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ApiResult>() {
                    @Override
                    public void accept(ApiResult result) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                    }
                });
    }


    /**
     * Code 0 stores the registration in AppConfig and then starts the follow-up requests; any
     * other code goes to the view's showRegisterError with that code.
     */
    private void onRegisterResult(ApiResult<SdkRegisterEntity> result) throws Exception {
        if (result.getCode() == 0) {
            try {
                SdkRegisterEntity data = result.getData();
                AppConfig.getInstance().appId = data.getAppId();
                // The sign key arrives encoded and is stored only in its decoded form.
                AppConfig.getInstance().signKey = SignKeyDecoder.decode(data.getSignKey());
                AppConfig.getInstance().serverToken = data.getToken();
                // A user id of 0 leaves the previous user id in place.
                if (data.getUserId() != 0) {
                    AppConfig.getInstance().userId = String.valueOf(data.getUserId());
                }

                // These run only after every field above is stored. An exception anywhere in the
                // block, such as null data or a failed decode, is printed and swallowed. That
                // skips the remaining steps and tells the view nothing.
                loadLocalSteps();
                reportSdkVersion();
                reportInstalledPackages();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            if (hasView())
                view.showRegisterError(result.getCode());
        }
    }


    /**
     * On code 0, stores the currency name and the open-with-browser flag in AppConfig, then passes
     * the currency name and the customer service and user agreement URLs to the view. Null data on
     * code 0 throws here, and RxJava routes that exception to onLocalStepError.
     */
    private void onLocalStepResult(ApiResult<LocalStepEntity> result) throws Exception {
        if (result.getCode() == 0) {
            LocalStepEntity localStepEntity = result.getData();
            AppConfig.getInstance().currencyName = localStepEntity.getCurrencyName();
            AppConfig.getInstance();
            localStepEntity.getCurrencyNameSingle();
            switch (localStepEntity.getOpenWithBrowser()) {//跳转浏览器 1是，其它否
                case 1:
                    AppConfig.getInstance().openWithBrowser = true;
                    break;
                default:
                    AppConfig.getInstance().openWithBrowser = false;
                    break;
            }
            if (hasView()) {
                view.showCurrencyName(result.getData().getCurrencyName());
                view.showCustomerServiceUrl(result.getData().getCustomerServiceUrl());
                view.showUserAgreementUrl(result.getData().getUserAgreementUrl());
            }
        } else {
            if (hasView())
                view.showLocalStepError(result.getCode());
        }
    }


    private void onRegisterError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (hasView())
            view.showNetErrDialog();
    }


    private void onLocalStepError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (hasView())
            view.showNetErrDialog();
    }


    /**
     * All three error handlers print the trace and show the same network error dialog, so the view
     * cannot tell which request failed.
     */
    private void onSdkVersionError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        if (hasView())
            view.showNetErrDialog();
    }
}
