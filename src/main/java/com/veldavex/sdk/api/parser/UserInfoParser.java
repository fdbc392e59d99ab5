/*
 * Parses the userinfo response body into its title and a list of ClickRecord values, parsing the
 * body again on each call.
 */
package com.veldavex.sdk.api.parser;

import com.veldavex.sdk.model.ClickRecord;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the userinfo response: {"title": .., "clicks": [{"offer_id", "offer_name", "status",
 * "click_time" (seconds since the epoch), "amount", "tool"}, ..]}.
 */
public class UserInfoParser {

    public String parseTitle(String body) throws JSONException {
        return new JSONObject(body).getString("title");
    }

    public ArrayList<ClickRecord> parseClickRecords(String body) throws JSONException {
        JSONArray array = new JSONObject(body).getJSONArray("clicks");
        ArrayList<ClickRecord> records = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject c = array.getJSONObject(i);
            // click_time is seconds and Date takes milliseconds, so 60 becomes 60000 ms. A missing
            // tool gives "", while every other field is required and throws JSONException when
            // absent.
            records.add(new ClickRecord(c.getLong("offer_id"), c.getString("offer_name"), c.getString("status"),
                    new Date(c.getLong("click_time") * 1000), c.getDouble("amount"), c.optString("tool")));
        }
        return records;
    }
}
