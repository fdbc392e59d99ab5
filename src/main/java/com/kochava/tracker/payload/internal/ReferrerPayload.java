/*
 * Wraps an already-read JSON object as a ReferrerPayload without parsing it into fields.
 */
package com.kochava.tracker.payload.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * The referrer sent with the install. It is kept as the JSON it was read from.
 */
@AnyThread
public interface ReferrerPayload
{
    @NonNull
    JsonObject toJson();

    @NonNull
    static ReferrerPayload fromJson(@NonNull final JsonObject json)
    {
        // The lambda captures the given object, so every toJson call returns that same instance.
        return () -> json;
    }
}
