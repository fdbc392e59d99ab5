/*
 * Wraps one deeplink object from the init response and judges it by its destination.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * A deeplink the init response hands out for the first launch. It is valid when it names a
 * destination.
 */
@AnyThread
public final class RemoteDeeplinkConfig
{
    @NonNull
    private final JsonObject deeplink;

    private RemoteDeeplinkConfig(@NonNull final JsonObject deeplink)
    {
        this.deeplink = deeplink;
    }

    @NonNull
    public static RemoteDeeplinkConfig fromJson(@NonNull final JsonObject deeplink)
    {
        return new RemoteDeeplinkConfig(deeplink);
    }

    public boolean isValid()
    {
        // A missing destination reads as "", so both it and an explicit "" make the deeplink
        // invalid; any other text, even a single space, is valid.
        return !deeplink.getString("destination", "").isEmpty();
    }

    @NonNull
    public JsonObject getDeeplink()
    {
        return deeplink;
    }
}
