/*
 * Keeps the install's configuration in a StorageFile under "config." keys with no copy in memory,
 * so load and applySubProfileState have nothing to do and every getter reads the file afresh.
 * Plain values use the typed file calls. Nullable records go through getOptional and setOptional,
 * which store a record's JSON as a string and parse it back. Referrers, device info, attribution
 * and the install deeplink each pass through their own fromJson and toJson. Several methods share
 * one key: setDeepLink and setInstallAttribution both write "config.deeplink", and getIdentity and
 * isLinkEnabled read it.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.storage.file.internal.StorageFile;
import com.kochava.tracker.attribution.internal.AttributionResponse;
import com.kochava.tracker.attribution.internal.AttributionState;
import com.kochava.tracker.deeplink.install.InstallAttributionData;
import com.kochava.tracker.deeplink.install.InstallAttributionImpl;
import com.kochava.tracker.device.internal.DeviceInfo;
import com.kochava.tracker.huaweireferrer.internal.HuaweiReferrer;
import com.kochava.tracker.installreferrer.internal.InstallReferrer;
import com.kochava.tracker.payload.internal.ReferrerPayload;

/**
 * The install's configuration, each value read from the file when asked for. A value that is
 * null is removed from the file.
 */
@AnyThread
final class ConfigImpl
        implements Config
{
    /**
     * The only state this class has; every value lives in this file.
     */
    @NonNull private final StorageFile file;

    ConfigImpl(@NonNull final StorageFile file)
    {
        this.file = file;
    }

    @Override
    public void load()
    {
    }

    @Override
    public void applySubProfileState(final boolean isNew)
    {
    }

    @Nullable
    private JsonObject getOptional(@NonNull final String key)
    {
        // An absent key gives null, which callers treat as "no record". A stored string is parsed
        // as a whole JSON object.
        final String json = file.getString(key, null);
        return json != null ? JsonParser.parse(json) : null;
    }

    private void setOptional(@NonNull final String key, @Nullable final JsonObject value)
    {
        // Stores the same text form that getOptional parses back.
        file.setString(key, value != null ? value.toString() : null);
    }

    /**
     * Unset reads as false, so a fresh install is not limited and isTracking is true.
     */
    @Override
    public boolean isLimited() { return file.getBoolean("config.limited", false); }

    /** Tracking unless limited. */
    @Override
    public boolean isTracking() { return !isLimited(); }

    @Override
    public void setLimitedFlag(final boolean isLimited) { file.setBoolean("config.limited", isLimited); }

    @NonNull
    @Override
    public JsonObject getSessionJson() { return file.getJsonObject("config.session"); }

    @Override
    public void setSessionJson(@NonNull final JsonObject sessionJson) { file.setJsonObject("config.session", sessionJson); }

    @NonNull
    @Override
    public JsonObject getLastJson() { return file.getJsonObject("config.last"); }

    @Override
    public void setLastJson(@NonNull final JsonObject json) { file.setJsonObject("config.last", json); }

    @NonNull
    @Override
    public JsonObject getInstallJson() { return file.getJsonObject("config.install"); }

    @Override
    public void setInstallJson(@NonNull final JsonObject installJson) { file.setJsonObject("config.install", installJson); }

    @NonNull
    @Override
    public DeviceInfo getDeviceInfo() { return DeviceInfo.fromJson(file.getJsonObject("config.device_info")); }

    @Override
    public void setDeviceInfo(@NonNull final DeviceInfo deviceInfo) { file.setJsonObject("config.device_info", deviceInfo.toJson()); }

    /**
     * Written as text with setString; getAttributionData reads the same key back with
     * getJsonObject.
     */
    @Override
    public void setAttribution(@NonNull final AttributionResponse attribution) { file.setString("config.attribution", attribution.toJson().toString()); }

    @NonNull
    @Override
    public AttributionResponse getAttributionData() { return AttributionResponse.fromJson(file.getJsonObject("config.attribution")); }

    /**
     * Returns the same record as getAttributionData, typed as AttributionState.
     */
    @NonNull
    @Override
    public AttributionState getInstallAttribution() { return getAttributionData(); }

    @Nullable
    @Override
    public InstallReferrer getInstallReferrerInfo()
    {
        // Parsed again on every call; nothing is cached.
        final JsonObject json = getOptional("config.install_referrer_info");
        return json != null ? InstallReferrer.fromJson(json) : null;
    }

    @Override
    public void setInstallReferrerInfo(@Nullable final InstallReferrer installReferrerInfo) { setOptional("config.install_referrer_info", installReferrerInfo != null ? installReferrerInfo.toJson() : null); }

    @Nullable
    @Override
    public ReferrerPayload getInstallReferrer()
    {
        final JsonObject json = getOptional("config.install_referrer");
        return json != null ? ReferrerPayload.fromJson(json) : null;
    }

    @Override
    public void setInstallReferrer(@Nullable final ReferrerPayload referrer) { setOptional("config.install_referrer", referrer != null ? referrer.toJson() : null); }

    @Nullable
    @Override
    public HuaweiReferrer getHuaweiReferrer()
    {
        final JsonObject json = getOptional("config.huawei_referrer");
        return json != null ? HuaweiReferrer.fromJson(json) : null;
    }

    @Override
    public void setHuaweiReferrer(@Nullable final HuaweiReferrer huaweiReferrer) { setOptional("config.huawei_referrer", huaweiReferrer != null ? huaweiReferrer.toJson() : null); }

    /**
     * Any one of the three referrer records is enough. Each check reads and parses its own key, so
     * one call can do up to three parses.
     */
    @Override
    public boolean isReferrerSet() { return getInstallReferrerInfo() != null || getInstallReferrer() != null || getHuaweiReferrer() != null; }

    @Nullable
    @Override
    public InstallAttributionData getDeepLink()
    {
        final JsonObject json = getOptional("config.deeplink");
        return json != null ? InstallAttributionImpl.fromJson(json) : null;
    }

    @Override
    public void setDeepLink(@Nullable final InstallAttributionData deepLink) { setOptional("config.deeplink", deepLink != null ? deepLink.toJson() : null); }

    /**
     * Uses the same key as setDeepLink, so each call replaces whatever the other stored.
     */
    @Override
    public void setInstallAttribution(@NonNull final InstallAttributionData installAttribution) { setDeepLink(installAttribution); }

    /** The app id of the stored install deeplink. */
    @Nullable
    @Override
    public String getIdentity()
    {
        // Reads the raw JSON without building an InstallAttributionImpl. It returns null when no
        // deeplink is stored or when the deeplink has no install_app_id.
        final JsonObject json = getOptional("config.deeplink");
        return json != null ? json.getString("install_app_id", null) : null;
    }

    /** Enabled while an install deeplink is stored. */
    @Override
    public boolean isLinkEnabled() { return getDeepLink() != null; }

    /**
     * Zero when never set.
     */
    @Override
    public long getLastSentTime() { return file.getLong("config.last_sent_time", 0L); }

    @Override
    public void setLastSentTime(final long time) { file.setLong("config.last_sent_time", time); }

    @Override
    public long getSessionTime() { return file.getLong("config.session_time", 0L); }

    @Override
    public void setSessionTime(final long time) { file.setLong("config.session_time", time); }

    /**
     * Write-only in this class; no getter here reads this key.
     */
    @Override
    public void setInstalled(final boolean installed) { file.setBoolean("config.installed", installed); }
}
