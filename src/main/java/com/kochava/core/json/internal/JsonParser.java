/*
 * Makes JsonObject wrappers, empty or parsed from text, and never returns null.
 */
package com.kochava.core.json.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

@AnyThread
public final class JsonParser
{
    private JsonParser()
    {
    }

    @NonNull
    public static JsonObject build()
    {
        return new JsonObject(new JSONObject());
    }

    /** The object in text; text that is not a JSON object gives an empty one. */
    @NonNull
    public static JsonObject parse(@NonNull final String text)
    {
        try {
            // Any parse error yields a fresh empty object, including an array such as "[1]" or an
            // empty string, so callers cannot tell bad input from "{}".
            return new JsonObject(new JSONObject(text));
        } catch (JSONException e) {
            return build();
        }
    }
}
