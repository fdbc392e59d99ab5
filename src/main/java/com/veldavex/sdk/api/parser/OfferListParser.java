/*
 * Parses the offer list response body. Each method parses the body again on its own, so a caller
 * asking for offers, message and count parses it three times.
 */
package com.veldavex.sdk.api.parser;

import com.veldavex.sdk.model.Offer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the offers response: {"message": .., "count": .., "offers": [{"id", "name",
 * "call_to_action", "amount", "image_url"}, ..]}.
 */
public class OfferListParser {

    public ArrayList<Offer> parseOffers(String body) throws JSONException {
        JSONArray array = new JSONObject(body).getJSONArray("offers");
        ArrayList<Offer> offers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            // id, name and amount are required, and a missing one throws JSONException. A missing
            // call_to_action gives "", and a missing image_url gives null.
            offers.add(new Offer(o.getLong("id"), o.getString("name"), o.optString("call_to_action"),
                    o.getDouble("amount"), o.optString("image_url", null)));
        }
        return offers;
    }

    public String parseMessage(String body) throws JSONException {
        // Gives "" when there is no message.
        return new JSONObject(body).optString("message");
    }

    public int parseCount(String body) throws JSONException {
        return new JSONObject(body).getInt("count");
    }
}
