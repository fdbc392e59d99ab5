/*
 * Read-only tracking settings: nested endpoint URIs, the per-request and tracking wait times in
 * milliseconds, the retry waterfall in milliseconds, and the JSON form.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface TrackingConfigApi
{
    @NonNull
    JsonObject toJson();

    @NonNull
    EndpointUrlsApi getUrls();

    long getSecondsPerRequestMillis();

    @NonNull
    long[] getRetryWaterfallMillis();

    long getTrackingWaitMillis();
}
