/*
 * Holds two remote deeplink settings, an install deeplink wait kept in seconds and a clicks-kill
 * flag, built either from fixed defaults or from a JSON object and written back by toJson under
 * the same keys. fromJson falls back to the same values the no-argument constructor sets, so an
 * empty JSON object gives the same settings as createDefault, and toJson followed by fromJson
 * reproduces the instance.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.TimeUtils;

@AnyThread
public final class DeeplinkConfig
        implements DeeplinkConfigApi
{
    /**
     * Kept in seconds as read from JSON; getInstallDeeplinkWaitMillis converts it on every call
     * through TimeUtils.secondsToMillis rather than storing milliseconds.
     */
    private final double installDeeplinkWait;

    private final boolean installDeeplinkClicksKill;

    private DeeplinkConfig()
    {
        installDeeplinkWait = 10.0;
        installDeeplinkClicksKill = true;
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setDouble("install_deeplink_wait", installDeeplinkWait);
        jsonObject.setBoolean("install_deeplink_clicks_kill", installDeeplinkClicksKill);

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static DeeplinkConfigApi createDefault()
    {
        return new DeeplinkConfig();
    }

    @NonNull
    public static DeeplinkConfigApi fromJson(@NonNull final JsonObject config)
    {
        // Each key is read on its own, so a partial object keeps the default for whichever key is
        // absent.
        final double installDeeplinkWait = config.optDouble("install_deeplink_wait", 10.0);
        final boolean installDeeplinkClicksKill = config.optBoolean("install_deeplink_clicks_kill", true);

        return new DeeplinkConfig(installDeeplinkWait, installDeeplinkClicksKill);
    }
    // </editor-fold>

    // <editor-fold desc="DeeplinkConfigApi">
    @Override
    public boolean isInstallDeeplinkClicksKill() { return installDeeplinkClicksKill; }

    @Override
    public long getInstallDeeplinkWaitMillis() { return TimeUtils.secondsToMillis(installDeeplinkWait); }
    // </editor-fold>

    private DeeplinkConfig(final double installDeeplinkWait, final boolean installDeeplinkClicksKill)
    {
        this.installDeeplinkWait = installDeeplinkWait;
        this.installDeeplinkClicksKill = installDeeplinkClicksKill;
    }
}
