/*
 * Holds a deeplink result as a destination string plus the raw JSON it came from, and turns both
 * into a platform JSONObject. The factory picks the destination from a "destination" field in the
 * raw object when present, else from the supplied default, and writes the chosen value back into
 * raw so the two always agree; the empty form uses an empty destination.
 */
package com.kochava.tracker.deeplink;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;

import org.json.JSONObject;

@AnyThread
public final class DeeplinkImpl
    implements Deeplink
{
    @NonNull
    private final String destination;
    @NonNull
    private final JsonObject raw;

    /**
     * Default constructor.
     * For empty deeplink.
     */
    private DeeplinkImpl()
    {
        destination = "";
        raw = JsonParser.build();
        raw.setString("destination", destination);
    }

    @NonNull
    public static Deeplink create(@Nullable final JsonObject raw, @NonNull final String destination)
    {
        if (raw != null) {
            return new DeeplinkImpl(raw, destination);
        } else {
            return new DeeplinkImpl(JsonParser.build(), destination);
        }
    }

    @NonNull
    public static Deeplink createEmpty()
    {
        return new DeeplinkImpl();
    }

    @NonNull
    @Override
    public JSONObject toJson()
    {
        final JsonObject output = JsonParser.build();

        output.setString("destination", destination);
        // Output nests the whole raw object under "raw", so destination appears both at the top
        // level and inside raw.
        output.setJsonObject("raw", raw);

        return output.toJSONObject();
    }

    /**
     * Deeplink result.
     *
     * @param raw JsonObject response object.
     * @param destination String default destination.
     */
    private DeeplinkImpl(@NonNull final JsonObject raw, @NonNull final String destination)
    {
        this.destination = raw.getString("destination", destination);
        // This writes into the caller's JsonObject, so the object passed to create is changed in
        // place.
        raw.setString("destination", this.destination);

        this.raw = raw;
    }
}
