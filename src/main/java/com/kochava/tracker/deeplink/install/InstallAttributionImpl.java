/*
 * Immutable install attribution record of an app id, an install URL and an install time, built
 * directly or read from JSON. fromJson and toJson use the same three keys, so a record written by
 * toJson reads back with equal values.
 */
package com.kochava.tracker.deeplink.install;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

@AnyThread
public final class InstallAttributionImpl
        implements InstallAttributionData
{
    @NonNull
    private final String installAppId;
    @NonNull
    private final String installUrl;
    /**
     * Stored as given; ProcessDeeplinkJob passes the job start time converted to seconds, and
     * nothing here checks the unit.
     */
    private final long installTime;

    /**
     * Private, so instances come only through create or fromJson.
     */
    private InstallAttributionImpl(@NonNull final String installAppId,
                                   @NonNull final String installUrl,
                                   final long installTime)
    {
        this.installAppId = installAppId;
        this.installUrl = installUrl;
        this.installTime = installTime;
    }

    @NonNull
    public static InstallAttributionData create(@NonNull final String installAppId,
                                                @NonNull final String installUrl,
                                                final long installTime)
    {
        return new InstallAttributionImpl(installAppId, installUrl, installTime);
    }

    @NonNull
    public static InstallAttributionData fromJson(@NonNull final JsonObject json)
    {
        final String installAppId = json.getString("install_app_id", "");
        final String installUrl = json.getString("install_url", "");
        // Missing keys fall back to empty strings and zero, so fromJson on an empty object yields
        // ("", "", 0) rather than failing.
        final long installTime = json.getLong("install_time", 0);

        return new InstallAttributionImpl(installAppId, installUrl, installTime);
    }

    @NonNull
    @Override
    public JsonObject toJson()
    {
        // A new object on each call, so callers can modify the result without touching this
        // record.
        final JsonObject output = JsonParser.build();

        output.setString("install_app_id", installAppId);
        output.setString("install_url", installUrl);
        output.setLong("install_time", installTime);

        return output;
    }
}
