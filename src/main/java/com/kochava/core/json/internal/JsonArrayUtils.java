package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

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

    /** The array in text; text that is not a JSON array gives an empty one. */
    @NonNull
    public static JsonArray parse(@NonNull final String text)
    {
        try {
            return new JsonArray(new JSONArray(text));
        } catch (JSONException e) {
            return build();
        }
    }
}
