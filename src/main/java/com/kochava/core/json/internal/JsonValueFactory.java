/*
 * Builds JsonValue instances from strings and objects, for storing with JsonObject.setJsonValue.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONObject;

@AnyThread
public final class JsonValueFactory
{
    private JsonValueFactory()
    {
    }

    @NonNull
    public static JsonValue fromString(@NonNull final String value)
    {
        return new JsonValue(value);
    }

    /** A null string becomes JSON null. */
    @NonNull
    public static JsonValue fromNullableString(@Nullable final String value)
    {
        // When stored, JSONObject.NULL keeps the key present, unlike leaving the key unset.
        return new JsonValue(value != null ? value : JSONObject.NULL);
    }

    @NonNull
    public static JsonValue fromJsonObject(@NonNull final JsonObject value)
    {
        // Shares the backing object, so edits to value after it is stored show wherever it was
        // stored.
        return new JsonValue(value.toJSONObject());
    }
}
