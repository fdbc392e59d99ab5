/*
 * Builds PrivacyProfile values, either from given parts or from JSON, and writes them back out.
 * The JSON keys written by toJson ("name", "enabled", "payloads", "keys") are the ones fromJson
 * reads, so a profile survives a write and a read.
 */
package com.kochava.tracker.privacy.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.BoolParser;

@AnyThread
public final class PrivacyProfileFactory
{
    private PrivacyProfileFactory()
    {
    }

    @NonNull
    public static PrivacyProfile create(@NonNull final String name, final boolean enabled, @NonNull final String[] payloadTypes, @NonNull final String[] keys)
    {
        // The anonymous profile returns the arrays it was given, not copies, so changes made
        // through them show in later calls.
        return new PrivacyProfile()
        {
            @NonNull
            @Override
            public String getName() { return name; }

            @Override
            public boolean isEnabled() { return enabled; }

            @NonNull
            @Override
            public String[] getPayloadTypes() { return payloadTypes; }

            @NonNull
            @Override
            public String[] getKeys() { return keys; }

            @NonNull
            @Override
            public JsonObject toJson()
            {
                // A new object each call, built from the captured values.
                final JsonObject json = JsonParser.build();
                json.setString("name", name);
                json.setBoolean("enabled", enabled);
                json.setJsonArray("payloads", BoolParser.toJsonArray(payloadTypes));
                json.setJsonArray("keys", BoolParser.toJsonArray(keys));
                return json;
            }
        };
    }

    /** Reads the keys toJson writes; missing ones give "", disabled and empty lists. */
    @NonNull
    public static PrivacyProfile fromJson(@NonNull final JsonObject json)
    {
        // A profile written by toJson with enabled true and keys ["a"] reads back as enabled with
        // keys ["a"]. An empty JSON object gives name "", disabled, and empty payload and key
        // arrays.
        return create(json.getString("name", ""),
                      json.optBoolean("enabled", false),
                      BoolParser.toStringArray(json.optJsonArray("payloads", true)),
                      BoolParser.toStringArray(json.optJsonArray("keys", true)));
    }
}
