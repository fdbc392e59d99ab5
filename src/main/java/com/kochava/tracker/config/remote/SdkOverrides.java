/*
 * Holds remote overrides for the SDK: a disable flag, a server time value, and override strings
 * for the app ID and the device ID. Defaults are not disabled, a server time of 0.0 and empty
 * override strings; fromJson uses the same fallbacks for absent keys, so an empty JSON object
 * reproduces createDefault. toJson writes all four fields under the keys fromJson reads, including
 * servertime.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

@AnyThread
public final class SdkOverrides
        implements SdkOverridesApi
{
    /**
     * False unless the JSON sets sdk_disabled; isSdkDisabled returns it unchanged.
     */
    private final boolean sdkDisabled;

    /**
     * Read from and written to the servertime key as a double, so its value carries through a
     * toJson and fromJson round trip.
     */
    private final double serverTime;

    @NonNull
    private final String appIdOverride;

    @NonNull
    private final String deviceIdOverride;

    private SdkOverrides()
    {
        sdkDisabled = false;
        serverTime = 0.0;
        appIdOverride = "";
        deviceIdOverride = "";
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setBoolean("sdk_disabled", sdkDisabled);
        jsonObject.setDouble("servertime", serverTime);
        jsonObject.setString("app_id_override", appIdOverride);
        jsonObject.setString("device_id_override", deviceIdOverride);

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static SdkOverridesApi createDefault()
    {
        return new SdkOverrides();
    }

    @NonNull
    public static SdkOverridesApi fromJson(@NonNull final JsonObject config)
    {
        final boolean sdkDisabled = config.optBoolean("sdk_disabled", false);
        final double serverTime = config.optDouble("servertime", 0.0);
        // Absent override keys take the default argument given to getString, the same value
        // createDefault uses.
        final String appIdOverride = config.getString("app_id_override", "");
        final String deviceIdOverride = config.getString("device_id_override", "");

        return new SdkOverrides(sdkDisabled, serverTime, appIdOverride, deviceIdOverride);
    }
    // </editor-fold>

    // <editor-fold desc="SdkOverridesApi">
    @Override
    @NonNull
    public String getAppIdOverride() { return appIdOverride; }

    @Override
    @NonNull
    public String getDeviceIdOverride() { return deviceIdOverride; }

    @Override
    public boolean isSdkDisabled() { return sdkDisabled; }
    // </editor-fold>

    private SdkOverrides(final boolean sdkDisabled,
                         final double serverTime,
                         @NonNull final String appIdOverride,
                         @NonNull final String deviceIdOverride)
    {
        this.sdkDisabled = sdkDisabled;
        this.serverTime = serverTime;
        this.appIdOverride = appIdOverride;
        this.deviceIdOverride = deviceIdOverride;
    }
}
