/*
 * Turns a JSON array of endpoint url objects into a list of EndpointUrlsApi values, one per
 * object, with EndpointUrls.fromJson doing the parsing of each entry.
 */
package com.kochava.tracker.payload.internal.rotation;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.tracker.config.remote.EndpointUrls;
import com.kochava.tracker.config.remote.EndpointUrlsApi;

import java.util.ArrayList;
import java.util.List;

@AnyThread
public final class RotationUrlParser
{
    private RotationUrlParser()
    {
    }

    /** One url set per object in the array, in order; entries that are not objects are skipped. */
    @NonNull
    public static List<EndpointUrlsApi> fromJson(@NonNull final JsonArray array)
    {
        // A fresh list each call; an empty array gives an empty list.
        final List<EndpointUrlsApi> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            final JsonObject urls = array.optJsonObject(i, false);
            // For the array [{..}, 5, {..}] the middle entry yields null and is passed over, so
            // two url sets come back in their original order.
            if (urls != null) {
                result.add(EndpointUrls.fromJson(urls));
            }
        }
        return result;
    }
}
