/*
 * Carries a raw org.json value so that JsonObject.setJsonValue can store it unchanged; only code
 * in this package, such as JsonValueFactory, can create one.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * One JSON value of any type: a string, an object, or JSON null.
 */
@AnyThread
public final class JsonValue
{
    @NonNull
    private final Object value;

    JsonValue(@NonNull final Object value)
    {
        this.value = value;
    }

    /** The value as an object; a value of another type gives an empty one. */
    @NonNull
    public JsonObject asJsonObject()
    {
        // Wraps the same object, so edits go into it; a string or JSON null gives a new, detached
        // empty object.
        return value instanceof JSONObject ? new JsonObject((JSONObject) value) : JsonParser.build();
    }

    @NonNull
    Object toObject()
    {
        return value;
    }
}
