/*
 * Declares the stored launch configuration that the tracker reads and writes through the profile.
 * It covers the limited and tracking flags, the session, last and install JSON objects, and device
 * info. It also covers attribution, three referrer records, the install deep link, send and
 * session times, and the installed flag. TrackerProfile builds its implementation over the same
 * storage file as the other sub-profiles.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.tracker.attribution.internal.AttributionResponse;
import com.kochava.tracker.attribution.internal.AttributionState;
import com.kochava.tracker.deeplink.install.InstallAttributionData;
import com.kochava.tracker.device.internal.DeviceInfo;
import com.kochava.tracker.huaweireferrer.internal.HuaweiReferrer;
import com.kochava.tracker.installreferrer.internal.InstallReferrer;
import com.kochava.tracker.payload.internal.ReferrerPayload;

@AnyThread
public interface Config
        extends SubProfile
{
    /**
     * The limited flag can be changed through setLimitedFlag, but isTracking has no matching
     * setter in this interface.
     */
    boolean isLimited();

    boolean isTracking();

    void setLimitedFlag(final boolean isLimited);

    @NonNull
    JsonObject getSessionJson();

    void setSessionJson(@NonNull final JsonObject sessionJson);

    @NonNull
    JsonObject getLastJson();

    void setLastJson(@NonNull final JsonObject json);

    @NonNull
    JsonObject getInstallJson();

    void setInstallJson(@NonNull final JsonObject installJson);

    @NonNull
    DeviceInfo getDeviceInfo();

    void setDeviceInfo(@NonNull final DeviceInfo deviceInfo);

    void setAttribution(@NonNull final AttributionResponse attribution);

    /**
     * The referrer, Huawei referrer and deep-link getters may return null, so callers must check
     * them. The JSON, device info and attribution getters are declared non-null.
     */
    @Nullable
    InstallReferrer getInstallReferrerInfo();

    void setInstallReferrerInfo(@Nullable final InstallReferrer installReferrerInfo);

    @Nullable
    ReferrerPayload getInstallReferrer();

    void setInstallReferrer(@Nullable final ReferrerPayload referrer);

    @Nullable
    HuaweiReferrer getHuaweiReferrer();

    void setHuaweiReferrer(@Nullable final HuaweiReferrer huaweiReferrer);

    boolean isReferrerSet();

    @Nullable
    InstallAttributionData getDeepLink();

    void setDeepLink(@Nullable final InstallAttributionData deepLink);

    /**
     * Both times are plain longs with paired setters. Nothing in this interface ties them to
     * startTime or to each other.
     */
    long getLastSentTime();

    void setLastSentTime(final long time);

    long getSessionTime();

    void setSessionTime(final long time);

    boolean isLinkEnabled();

    void setInstalled(final boolean installed);

    @NonNull
    AttributionResponse getAttributionData();

    /**
     * The app id the install was first attributed to, or null.
     */
    @Nullable
    String getIdentity();

    @NonNull
    AttributionState getInstallAttribution();

    void setInstallAttribution(@NonNull final InstallAttributionData installAttribution);
}
