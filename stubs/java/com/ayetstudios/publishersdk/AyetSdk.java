// Stand-in for the ad SDK the Flutter plug-in bridges (an ad service, not served). It keeps the
// balances per user in memory: showing the offer wall adds a pending reward, a shown video adds
// its reward to the available balance, and each change reaches the init callback.
package com.ayetstudios.publishersdk;

import android.app.Application;
import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.interfaces.g_2;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;
import java.util.HashMap;
import java.util.Map;

/**
 * init keeps the user and callback in static fields every later call uses, or reports a null or
 * empty argument via initializationFailed; until one succeeds, shows change nothing (a video calls
 * d) and getters answer 0. Video listeners hear e before the balance change and f after.
 */
public final class AyetSdk {
    private static final int VIDEO_REWARD = 10;
    private static final int OFFERWALL_REWARD = 50;

    private static final Map<String, SdkUserBalance> balances = new HashMap<>();
    private static String userId;
    private static UserBalanceCallback callback;

    private AyetSdk() {}

    public static synchronized void init(Application application, String uid, UserBalanceCallback balanceCallback, String appKey) {
        if (application == null || uid == null || uid.isEmpty() || appKey == null || appKey.isEmpty()) {
            balanceCallback.initializationFailed();
            return;
        }
        userId = uid;
        callback = balanceCallback;
        if (!balances.containsKey(uid)) {
            balances.put(uid, new SdkUserBalance(0, 0, 0));
        }
        balanceCallback.userBalanceInitialized(balances.get(uid));
    }

    public static synchronized boolean isInitialized() {
        return userId != null;
    }

    public static int getRewardedVideoCurrencyAmount() {
        return VIDEO_REWARD;
    }

    public static synchronized void showOfferwall(Application application, String placementName) {
        if (!isInitialized() || application == null || placementName.isEmpty()) {
            return;
        }
        SdkUserBalance old = balances.get(userId);
        change(new SdkUserBalance(old.availableBalance, old.spentBalance, old.pendingBalance + OFFERWALL_REWARD));
    }

    public static synchronized void showVideoAd(Application application, String placementName, int flags, g_2 listener) {
        if (!isInitialized() || application == null || placementName.isEmpty()) {
            listener.d();
            return;
        }
        listener.e();
        SdkUserBalance old = balances.get(userId);
        change(new SdkUserBalance(old.availableBalance + VIDEO_REWARD, old.spentBalance, old.pendingBalance));
        listener.f();
    }

    private static void change(SdkUserBalance balance) {
        balances.put(userId, balance);
        callback.userBalanceChanged(balance);
    }

    public static synchronized int getAvailableBalance(Application application) {
        return isInitialized() ? balances.get(userId).availableBalance : 0;
    }

    public static synchronized int getSpentBalance(Application application) {
        return isInitialized() ? balances.get(userId).spentBalance : 0;
    }

    public static synchronized int getPendingBalance(Application application) {
        return isInitialized() ? balances.get(userId).pendingBalance : 0;
    }
}
