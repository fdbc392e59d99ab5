/*
 * Entry point for the offers wall. init keeps the first non-null Application, configures Flurry
 * analytics, stores the app key in AppConfig, queues an advertising-id lookup on a single
 * background thread and schedules background work. Once the id is stored, postAppDau sends a
 * signed DAU report if a server token exists, and it keeps at most one pending report subscription
 * in mDisposable. startOffersWall needs init to have stored an Application; it saves the user
 * token and opens the wall activity.
 */
package net.youmi.overseas.android;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import app.AppConfig;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryPerformance;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import background.BackgroundScheduler;

import net.youmi.overseas.android.ui.activity.YoumiOffersWallActivity;

import api.ApiClient;

import app.offers.util.SignedParams;

import advertising.AdIdProvider;

/**
 * 广告墙入口。
 */
public class YoumiOffersWallSdk {
    /**
     * The first non-null Application given to init; later calls never replace it. It stays null
     * until then, and startOffersWall refuses to launch while it is null.
     */
    private static Application mApp;
    /**
     * A single worker thread, so queued ad-id lookups run one at a time, in the order init queued
     * them.
     */
    private static final ExecutorService SINGLE_EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Handle to the in-flight DAU report, read and written only under the class lock.
     */
    private static Disposable mDisposable;

    /**
     * Runs on SINGLE_EXECUTOR. If the lookup throws, the id is not stored and no DAU report is
     * attempted.
     */
    static void fetchGoogleAdId() {
        try {
            String advertisingId = AdIdProvider.getAdvertisingId(mApp);
            AppConfig.getInstance().advertisingId = advertisingId;
            postAppDau();
        } catch (Exception e) {
            Log.e("acmeOffersWall", "Get google ad id exception.", e);
        }
    }

    /**
     * 初始化 SDK。
     *
     * @param app application
     * @param appKey appKey
     */
    public static void init(Application app, String appKey) {
        // With a null app and no earlier one, the check below logs and returns.
        if (mApp == null) {
            mApp = app;
        }

        if (mApp == null) {
            Log.i("acmeOffersWall", "------YoumiOffersWallSdk init fail-------");
            return;
        }

        // An exception in any step prints its trace and skips the rest, so a Flurry failure leaves
        // appKey unset and nothing scheduled.
        try {
            initFlurrySDK();

            AppConfig.getInstance().appKey = appKey;
            // Returns at once; the id and the DAU report arrive later on the executor thread.
            getGoogleAdId();
            BackgroundScheduler.schedule(mApp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void initFlurrySDK() {
        //定义用于Flurry的dataSaleOptOut参数 true 为阻止合作方使用数据，false 为允许合作方使用数据
        boolean dataSaleOptOut = false;
        //定义是否支持flurry捕获出现的错误
        boolean captureUncaughtExceptions = true;
        //是否在Flurry统计信息中包括后台会话
        boolean incBgSessions = true;
        //设置统计中FlurryAgent应该记录的events/errors的级别
        int loggerLevel = Log.VERBOSE;
        //设置应包含在统计中的FlurryPerformance度量
        int performanceMetrics = FlurryPerformance.ALL;
        //是否开启FlurryAgent 日志输出
        boolean logEnabled = true;

        new FlurryAgent.Builder()
                .withDataSaleOptOut(dataSaleOptOut)
                .withCaptureUncaughtExceptions(captureUncaughtExceptions)
                .withIncludeBackgroundSessionsInMetrics(incBgSessions)
                .withLogLevel(loggerLevel)
                .withPerformanceMetrics(performanceMetrics)
                .withLogEnabled(logEnabled)
                .build(mApp, "YOUR_FLURRY_API_KEY");
    }

    private static void initBuglySdk() {
    }

    /**
     * Synchronized so replacing mDisposable cannot interleave with the success callback clearing
     * it.
     */
    private static synchronized void postAppDau() {
        // A null or empty server token means no report is sent.
        if (!TextUtils.isEmpty(AppConfig.getInstance().serverToken)) {
            // Disposes any earlier pending report, so only the newest one stays subscribed.
            if (mDisposable != null) {
                mDisposable.dispose();
                mDisposable = null;
            }
            // The request runs on the io scheduler and its result is delivered on the main thread.
            mDisposable = ApiClient.getInstance()
                    .reportDau(SignedParams.buildSignedParams(null))
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(s -> {
                        // Waits until postAppDau has stored the report it started.
                        synchronized (YoumiOffersWallSdk.class) {
                            // Clears the handle after success; on error the trace is printed and
                            // the handle stays set until the next call disposes it.
                            if (mDisposable != null) {
                                mDisposable.dispose();
                                mDisposable = null;
                            }
                        }
                    }, Throwable::printStackTrace);
        }
    }


    /**
     * 启动广告墙。
     *
     * @param context 上下文，
     * @param token 用户标识。
     */
    public static void startOffersWall(Context context, String token) {
        // init must already have run with a non-null Application.
        if (mApp == null) {
            Log.i("acmeOffersWall", "------YoumiOffersWallSdk init fail-------");
            return;
        }
        AppConfig.getInstance().token = token;
        context.startActivity(new Intent(context, YoumiOffersWallActivity.class));
    }

    private static void getGoogleAdId() {
        SINGLE_EXECUTOR.execute(YoumiOffersWallSdk::fetchGoogleAdId);
    }

    /**
     * Returns null before a successful init.
     */
    public static Application getInstance() {
        return mApp;
    }
}
