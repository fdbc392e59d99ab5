/*
 * Wraps an org.json JSONArray and reads by type without converting, so a value of the wrong type
 * gives the fallback instead of being parsed or coerced. Objects read out share the backing
 * storage, so writes through them land in this array.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A JSON array whose reads never throw: each opt takes the value to give when the index is out of
 * range or holds another type.
 */
@AnyThread
public final class JsonArray
{
    @NonNull
    private final JSONArray json;

    JsonArray(@NonNull final JSONArray json)
    {
        this.json = json;
    }

    public int length()
    {
        return json.length();
    }

    @Nullable
    public String optString(final int index, @Nullable final String fallback)
    {
        final Object value = json.opt(index);
        return value instanceof String ? (String) value : fallback;
    }

    @Nullable
    public Double optDouble(final int index, @Nullable final Double fallback)
    {
        // Any number type counts, so an integer 3 gives 3.0, while the string "3" gives the
        // fallback.
        final Object value = json.opt(index);
        return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : fallback;
    }

    /** The object at index, else a new empty one when createIfMissing, else null. */
    @Nullable
    public JsonObject optJsonObject(final int index, final boolean createIfMissing)
    {
        final Object value = json.opt(index);
        if (value instanceof JSONObject) {
            // The wrapper shares the stored object, so its changes show in this array; the object
            // made when createIfMissing is not added to the array.
            return new JsonObject((JSONObject) value);
        }
        return createIfMissing ? JsonParser.build() : null;
    }

    public void addString(@NonNull final String value)
    {
        json.put(value);
    }

    /** Adds the object; a null one is added as JSON null only when allowNull. */
    public void addJsonObject(@Nullable final JsonObject value, final boolean allowNull)
    {
        if (value != null) {
            json.put(value.toJSONObject());
        } else if (allowNull) {
            json.put(JSONObject.NULL);
        }
    }

    @NonNull
    public JSONArray toJSONArray()
    {
        // Returns the backing array itself, so changes made through it show in this wrapper.
        return json;
    }

    @NonNull
    @Override
    public String toString()
    {
        return json.toString();
    }
}
