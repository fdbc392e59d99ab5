/*
 * Wraps consent JSON in a config whose toJson returns that same object.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

/**
 * The intelligent consent block is kept as it was received and written back unchanged.
 */
@AnyThread
public final class IntelligentConsentFactory
{
    private IntelligentConsentFactory()
    {
    }

    @NonNull
    public static IntelligentConsentConfig createDefault()
    {
        // The default is an empty block.
        return fromJson(JsonParser.build());
    }

    @NonNull
    public static IntelligentConsentConfig fromJson(@NonNull final JsonObject config)
    {
        // toJson returns the object the config was built from, not a copy, so later changes to it
        // show there.
        return new IntelligentConsentConfig()
        {
            @NonNull
            @Override
            public JsonObject toJson() { return config; }
        };
    }
}
