/*
 * Creates JsonArray wrappers over a new org.json array, either empty or parsed from text.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONException;

@AnyThread
public final class JsonArrayUtils
{
    private JsonArrayUtils()
    {
    }

    @NonNull
    public static JsonArray build()
    {
        return new JsonArray(new JSONArray());
    }

    /** The array in text; text that is not a JSON array gives an empty one when createIfInvalid, else null. */
    @Nullable
    public static JsonArray parse(@NonNull final String text, final boolean createIfInvalid)
    {
        try {
            // Text that holds an object, such as "{}", is not an array, so it also gives an empty
            // array or null as createIfInvalid says.
            return new JsonArray(new JSONArray(text));
        } catch (JSONException e) {
            return createIfInvalid ? build() : null;
        }
    }
}
