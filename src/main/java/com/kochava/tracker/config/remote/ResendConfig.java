/*
 * Holds a resend identifier and an updates-enabled flag, created from defaults or read from JSON
 * under resend_id and updates_enabled. fromJson falls back to the values the default constructor
 * sets, so an empty object matches createDefault, and toJson writes the same keys, so the two
 * methods round-trip.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

@AnyThread
public final class ResendConfig
        implements ResendConfigApi
{
    @NonNull
    private final String resendId;

    /**
     * True in both the default constructor and fromJson's fallback, so updates stay enabled unless
     * the JSON sets updates_enabled to false.
     */
    private final boolean updatesEnabled;

    private ResendConfig()
    {
        resendId = "";
        updatesEnabled = true;
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setString("resend_id", resendId);
        jsonObject.setBoolean("updates_enabled", updatesEnabled);

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static ResendConfigApi createDefault()
    {
        return new ResendConfig();
    }

    @NonNull
    public static ResendConfigApi fromJson(@NonNull final JsonObject config)
    {
        // An absent resend_id takes getString's default argument, the same value createDefault
        // stores.
        final String resendId = config.getString("resend_id", "");
        final boolean updatesEnabled = config.optBoolean("updates_enabled", true);

        return new ResendConfig(resendId, updatesEnabled);
    }
    // </editor-fold>

    // <editor-fold desc="ResendConfigApi">
    @Override
    @NonNull
    public String getResendId() { return resendId; }

    @Override
    public boolean isUpdatesEnabled() { return updatesEnabled; }
    // </editor-fold>

    private ResendConfig(@NonNull final String resendId,
                         final boolean updatesEnabled)
    {
        this.resendId = resendId;
        this.updatesEnabled = updatesEnabled;
    }
}
