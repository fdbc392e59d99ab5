/*
 * Holds the backend's raw attribution object with two flags, and serves both the internal
 * AttributionState view and the public AttributionResult. Only create marks a response retrieved;
 * createDefault gives an empty, unretrieved one, and fromJson reads back what toJson wrote.
 */
package com.kochava.tracker.attribution.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.tracker.attribution.AttributionResult;

import org.json.JSONObject;

/**
 * What the backend answered for the install attribution. toJson and fromJson use the same keys,
 * so it can be stored and read back.
 */
@AnyThread
public final class AttributionResponse
    implements AttributionState,
               AttributionResult
{
    /**
     * Handed out by getRaw and written into toJson as this same object.
     */
    @NonNull private final JsonObject raw;
    private final boolean retrieved;
    private final boolean firstInstall;

    private AttributionResponse(@NonNull final JsonObject raw, final boolean retrieved, final boolean firstInstall)
    {
        this.raw = raw;
        this.retrieved = retrieved;
        this.firstInstall = firstInstall;
    }

    @NonNull
    public static AttributionResponse createDefault()
    {
        return new AttributionResponse(JsonParser.build(), false, false);
    }

    @NonNull
    public static AttributionResponse create(@NonNull final JsonObject raw, final boolean firstInstall)
    {
        return new AttributionResponse(raw, true, firstInstall);
    }

    @NonNull
    public static AttributionResponse fromJson(@NonNull final JsonObject json)
    {
        // Missing flags read as false, so stored data without "retrieved" counts as not yet
        // fetched and is asked for again.
        return new AttributionResponse(json.optJsonObject("raw", true), json.optBoolean("retrieved", false), json.optBoolean("first_install", false));
    }

    @Override
    public boolean isRetrieved() { return retrieved; }

    @Override
    public boolean isFirstInstall() { return firstInstall; }

    @NonNull
    @Override
    public JsonObject getRaw() { return raw; }

    @NonNull
    @Override
    public JSONObject toJson()
    {
        final JsonObject json = JsonParser.build();
        json.setBoolean("retrieved", retrieved);
        json.setBoolean("first_install", firstInstall);
        json.setJsonObject("raw", raw);
        // Built as the internal JSON type and converted at the end, since the public interface
        // returns org.json.
        return json.toJSONObject();
    }
}
