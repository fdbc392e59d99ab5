/*
 * Creates payloads, either new with empty data or rebuilt from their stored JSON, through
 * Payload's package-level constructor.
 */
package com.kochava.tracker.payload.internal;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

@AnyThread
public final class PayloadFactory
{
    private PayloadFactory()
    {
    }

    @NonNull
    public static Payload build(@NonNull final PayloadType type, final long startTime, @NonNull final JsonObject state, final long time, @NonNull final Uri url)
    {
        return new Payload(type, startTime, state, time, url, JsonParser.build());
    }

    /** Reads what Payload.toJson wrote; an unknown type gives null. */
    @androidx.annotation.Nullable
    public static Payload fromJson(@NonNull final JsonObject json)
    {
        // The type is matched by enum name, as toJson writes it, not by action. Missing times read
        // as 0, and a missing url reads as "", which parses to a Uri equal to Uri.EMPTY.
        for (final PayloadType type : PayloadType.values()) {
            if (type.name().equals(json.getString("type", ""))) {
                return new Payload(type, json.getLong("start_time", 0), json.optJsonObject("state", true), json.getLong("time", 0), Uri.parse(json.getString("url", "")), json.optJsonObject("data", true));
            }
        }
        return null;
    }
}
