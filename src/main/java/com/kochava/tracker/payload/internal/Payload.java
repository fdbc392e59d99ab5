/*
 * Holds one request's type, times, sender state, optional url and data, and turns them into two
 * JSON forms: toJson for storage, which PayloadFactory.fromJson reads back, and the request body
 * that send builds. send resolves the url at call time, so a payload stored without a url follows
 * the current url settings. send also blocks for any retry wait.
 */
package com.kochava.tracker.payload.internal;

import android.content.Context;
import android.net.Uri;
import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.network.internal.ApiResponse;

/**
 * One request to the backend. Its body is the payload state (who sends it) with the action, the
 * time it was made, the seconds since the tracker started, and the data the tracker adds.
 */
@AnyThread
public final class Payload
    implements PayloadInfo
{
    @NonNull private final PayloadType type;
    /**
     * Milliseconds, like time; send divides their difference to get the uptime.
     */
    private final long startTime;
    @NonNull private final JsonObject state;
    private final long time;
    /**
     * Uri.EMPTY means no url, and send then asks the type for one.
     */
    @NonNull private final Uri url;
    @NonNull private final JsonObject data;

    Payload(@NonNull final PayloadType type, final long startTime, @NonNull final JsonObject state, final long time, @NonNull final Uri url, @NonNull final JsonObject data)
    {
        this.type = type;
        this.startTime = startTime;
        this.state = state;
        this.time = time;
        this.url = url;
        this.data = data;
    }

    @NonNull
    @Override
    public PayloadType getPayloadType()
    {
        return type;
    }

    /** The data sent with the payload; changes to it are sent too. */
    @NonNull
    public JsonObject getData()
    {
        return data;
    }

    @NonNull
    public JsonObject toJson()
    {
        // These keys must match what PayloadFactory.fromJson reads. The type is stored by enum
        // name, not by action.
        final JsonObject json = JsonParser.build();
        json.setString("type", type.name());
        json.setLong("start_time", startTime);
        json.setJsonObject("state", state);
        json.setLong("time", time);
        json.setString("url", url.toString());
        json.setJsonObject("data", data);
        return json;
    }

    /**
     * Sends the payload once, to its url or, built without one, to its type's url at this time. A retry (attempt 2 on) first waits the waterfall's step for it, the
     * last step repeating.
     */
    @NonNull
    @WorkerThread
    public ApiResponse send(@NonNull final Context context, final int attempt, @NonNull final long[] retryWaterfallMillis)
    {
        // Example with the waterfall [1000, 5000, 30000]: attempt 1 sends at once, attempt 2 waits
        // 1000 ms, attempt 3 waits 5000 ms, and attempts 4 and later wait 30000 ms. An empty
        // waterfall never waits.
        if (attempt > 1 && retryWaterfallMillis.length > 0) {
            SystemClock.sleep(retryWaterfallMillis[Math.min(attempt - 2, retryWaterfallMillis.length - 1)]);
        }
        // The body is built from a parsed copy of state, so the added keys never land in the
        // stored state and each retry starts from the same fields.
        final JsonObject body = JsonParser.parse(state.toString());
        body.setString("action", type.getAction());
        body.setLong("time", time);
        // Example: started at 10000 and made at 75500 gives 65500 / 1000 = 65 seconds, with the
        // remainder dropped.
        body.setLong("uptime", (time - startTime) / 1000);
        body.setJsonObject("data", data);
        return ApiResponse.post(Uri.EMPTY.equals(url) ? type.getUrl() : url, body);
    }
}
