/*
 * Holds tracking timing settings, the nested endpoint URIs and a retry waterfall, read from JSON
 * or defaults and written back by toJson. The waterfall is kept as the raw JSON array and
 * interpreted only when getRetryWaterfallMillis runs, which drops entries that give no number and
 * uses a built-in schedule if none remain. Seconds-based settings are converted to milliseconds on
 * each getter call.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayUtils;
import com.kochava.core.json.internal.JsonObject;
import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.utils.BoolParser;
import com.kochava.core.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

@AnyThread
public final class TrackingConfig
        implements TrackingConfigApi
{
    private final double trackingWait;

    private final double secondsPerRequest;

    @NonNull
    private final EndpointUrlsApi urls;

    @NonNull
    private final JsonArray retryWaterfall;

    private TrackingConfig()
    {
        trackingWait = 10.0;
        secondsPerRequest = 0.0;
        // The nested endpoints start from EndpointUrls defaults, so getUrls never returns null.
        urls = EndpointUrls.createDefault();
        retryWaterfall = JsonArrayUtils.build();
    }

    /**
     * Collects each entry for which optDouble(i, null) gives a value and skips the rest. If
     * nothing is collected, including for an empty array, the built-in schedule is returned.
     * Example: if only one entry, 2.5, gives a value, the result is {2.5}.
     */
    @NonNull
    private double[] getRetryWaterfallSeconds()
    {
        final List<Double> retryWaterfallSeconds = new ArrayList<>();

        for (int i = 0; i < retryWaterfall.length(); i++)
        {
            final Double seconds = retryWaterfall.optDouble(i, null);
            if (seconds != null) { retryWaterfallSeconds.add(seconds); }
        }

        // Fall back to the built-in waterfall when none was configured
        if (retryWaterfallSeconds.isEmpty())
        {
            return new double[] {7, 30, 300, 1800};
        }

        return BoolParser.toDoubleArray(retryWaterfallSeconds);
    }

    @Override
    @NonNull
    public JsonObject toJson()
    {
        final JsonObject jsonObject = JsonParser.build();

        jsonObject.setDouble("tracking_wait", trackingWait);
        jsonObject.setDouble("seconds_per_request", secondsPerRequest);
        jsonObject.setJsonObject("urls", urls.toJson());
        jsonObject.setJsonArray("retry_waterfall", retryWaterfall);

        return jsonObject;
    }

    // <editor-fold desc="Factory">
    @NonNull
    public static TrackingConfigApi createDefault()
    {
        return new TrackingConfig();
    }

    @NonNull
    public static TrackingConfigApi fromJson(@NonNull final JsonObject config)
    {
        final double trackingWait = config.optDouble("tracking_wait", 10.0);
        final double secondsPerRequest = config.optDouble("seconds_per_request", 0.0);
        final EndpointUrlsApi urls = EndpointUrls.fromJson(config.optJsonObject("urls", true));
        // Stored without parsing, so entries that give no number still appear in toJson output and
        // are filtered only when read through getRetryWaterfallMillis.
        final JsonArray retryWaterfall = config.optJsonArray("retry_waterfall", true);

        return new TrackingConfig(trackingWait, secondsPerRequest, urls, retryWaterfall);
    }
    // </editor-fold>

    // <editor-fold desc="TrackingConfigApi">
    @Override
    @NonNull
    public EndpointUrlsApi getUrls() { return urls; }

    @Override
    public long getSecondsPerRequestMillis()
    {
        // A negative setting is reported as -1 instead of being converted; zero, which is the
        // default, and positive values go through secondsToMillis.
        if (secondsPerRequest < 0)
        {
            return -1;
        }

        return TimeUtils.secondsToMillis(secondsPerRequest);
    }

    /**
     * Converts each waterfall step with Math.round(seconds * 1000) into a new array built on every
     * call. Example: the built-in {7, 30, 300, 1800} becomes {7000, 30000, 300000, 1800000}, and a
     * step of 2.5 becomes 2500.
     */
    @Override
    @NonNull
    public long[] getRetryWaterfallMillis()
    {
        final double[] retryWaterfallSeconds = getRetryWaterfallSeconds();

        final long[] retryWaterfallMillis = new long[retryWaterfallSeconds.length];

        for (int i = 0; i < retryWaterfallMillis.length; i++)
        {
            retryWaterfallMillis[i] = Math.round(retryWaterfallSeconds[i] * 1000);
        }

        return retryWaterfallMillis;
    }

    @Override
    public long getTrackingWaitMillis() { return TimeUtils.secondsToMillis(trackingWait); }
    // </editor-fold>

    private TrackingConfig(final double trackingWait, final double secondsPerRequest, @NonNull final EndpointUrlsApi urls, @NonNull final JsonArray retryWaterfall)
    {
        this.trackingWait = trackingWait;
        this.secondsPerRequest = secondsPerRequest;
        this.urls = urls;
        this.retryWaterfall = retryWaterfall;
    }
}
