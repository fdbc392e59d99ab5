/*
 * Wraps an org.json JSONObject with typed reads that never convert between types and writes that
 * never throw. Nested objects and arrays read out wrap the same stored instances, so editing them
 * edits this object. Setters that take wrappers store the wrapper's backing instance, so both
 * sides then share it. The get and opt prefixes behave the same way.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object whose reads never throw: each opt and get takes the value to give when the key is
 * missing or holds another type.
 */
@AnyThread
public final class JsonObject
{
    @NonNull
    private final JSONObject json;

    JsonObject(@NonNull final JSONObject json)
    {
        this.json = json;
    }

    @NonNull
    public String getString(@NonNull final String key, @NonNull final String fallback)
    {
        // There is no conversion: for {"a":5}, getString("a", "x") gives "x", not "5".
        final Object value = json.opt(key);
        return value instanceof String ? (String) value : fallback;
    }

    public boolean optBoolean(@NonNull final String key, final boolean fallback)
    {
        final Object value = json.opt(key);
        // The string "true" is not a Boolean, so it gives the fallback.
        return value instanceof Boolean ? (Boolean) value : fallback;
    }

    public double optDouble(@NonNull final String key, final double fallback)
    {
        final Object value = json.opt(key);
        return value instanceof Number ? ((Number) value).doubleValue() : fallback;
    }

    public long getLong(@NonNull final String key, final long fallback)
    {
        final Object value = json.opt(key);
        // longValue drops the fraction, so a stored 2.9 gives 2.
        return value instanceof Number ? ((Number) value).longValue() : fallback;
    }

    public int optInt(@NonNull final String key, final int fallback)
    {
        final Object value = json.opt(key);
        // intValue narrows larger numbers by wrapping, so a stored 5000000000 gives 705032704.
        return value instanceof Number ? ((Number) value).intValue() : fallback;
    }

    /** The object under key, else a new empty one when createIfMissing, else null. */
    @Nullable
    public JsonObject optJsonObject(@NonNull final String key, final boolean createIfMissing)
    {
        final Object value = json.opt(key);
        // The wrapper shares the nested object. A new one made when createIfMissing is not stored
        // under key until it is set with setJsonObject.
        if (value instanceof JSONObject) {
            return new JsonObject((JSONObject) value);
        }
        return createIfMissing ? JsonParser.build() : null;
    }

    /** The array under key, else a new empty one when createIfMissing, else null. */
    @Nullable
    public JsonArray optJsonArray(@NonNull final String key, final boolean createIfMissing)
    {
        // As with objects, the wrapper shares the stored array, and one made when createIfMissing
        // stays detached.
        final Object value = json.opt(key);
        if (value instanceof org.json.JSONArray) {
            return new JsonArray((org.json.JSONArray) value);
        }
        return createIfMissing ? JsonArrayUtils.build() : null;
    }

    /** The object under key, as optJsonObject gives it. */
    @Nullable
    public JsonObject getJsonObject(@NonNull final String key, final boolean createIfMissing)
    {
        return optJsonObject(key, createIfMissing);
    }

    public boolean has(@NonNull final String key)
    {
        return json.has(key);
    }

    @NonNull
    public java.util.Iterator<String> keys()
    {
        return json.keys();
    }

    public void remove(@NonNull final String key)
    {
        // Removing a key that is absent does nothing.
        json.remove(key);
    }

    public void setJsonValue(@NonNull final String key, @NonNull final JsonValue value)
    {
        // A JSON null from fromNullableString is stored as JSONObject.NULL, so has(key) stays true
        // while getString gives the fallback.
        put(key, value.toObject());
    }

    public void setString(@NonNull final String key, @NonNull final String value)
    {
        put(key, value);
    }

    public void setBoolean(@NonNull final String key, final boolean value)
    {
        put(key, value);
    }

    public void setDouble(@NonNull final String key, final double value)
    {
        put(key, value);
    }

    public void setLong(@NonNull final String key, final long value)
    {
        put(key, value);
    }

    public void setInt(@NonNull final String key, final int value)
    {
        put(key, value);
    }

    public void setJsonObject(@NonNull final String key, @NonNull final JsonObject value)
    {
        // Stores the other wrapper's backing object, not a copy, so later edits through either
        // side show in both.
        put(key, value.json);
    }

    public void setJsonArray(@NonNull final String key, @NonNull final JsonArray value)
    {
        put(key, value.toJSONArray());
    }

    private void put(@NonNull final String key, @NonNull final Object value)
    {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // Only a NaN or infinite double is refused; the key keeps its old value then.
        }
    }

    @NonNull
    public JSONObject toJSONObject()
    {
        // Returns the backing object itself; changes made through it show in this wrapper.
        return json;
    }

    @NonNull
    @Override
    public String toString()
    {
        return json.toString();
    }
}
