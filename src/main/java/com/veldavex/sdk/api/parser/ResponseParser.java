/*
 * Pulls a single string value from a JSON object body.
 */
package com.veldavex.sdk.api.parser;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    /** The value under key in a JSON object body, or null when the key is absent. */
    public String getValue(String body, String key) throws JSONException {
        JSONObject object = new JSONObject(body);
        // has is checked first because getString throws JSONException on an absent key.
        return object.has(key) ? object.getString(key) : null;
    }
}
