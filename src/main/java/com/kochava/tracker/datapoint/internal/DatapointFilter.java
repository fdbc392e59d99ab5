package com.kochava.tracker.datapoint.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.json.internal.JsonObject;
import com.kochava.tracker.payload.internal.PayloadInfo;
import com.kochava.tracker.payload.internal.PayloadType;

/**
 * Decides which payloads and datapoints may go out. processDatapoints returns nothing and filters
 * the kvp object it is given, so callers read the result from that same object. Only
 * processDatapoints is marked for worker threads. The yes/no checks carry no thread mark and can
 * be called from the interface's any-thread context.
 */
@AnyThread
public interface DatapointFilter
{
    /**
     * Filters the kvp object against sdk settings.
     *
     * @param context Context context.
     * @param payloadInfo PayloadInfo payload info.
     * @param isOnInstall boolean whether this is on install.
     * @param kvp JsonObject kvp object to filter.
     * @param variable JsonObject variable datapoints.
     */
    @WorkerThread
    void processDatapoints(
        @NonNull final Context context,
        @NonNull final PayloadInfo payloadInfo,
        final boolean isOnInstall,
        @NonNull final JsonObject kvp,
        @NonNull final JsonObject variable);

    /**
     * Returns whether the payload type is allowed.
     *
     * @param payloadType {@link PayloadType} payload type.
     * @return True if the payload type is allowed.
     */
    boolean isPayloadEnabled(@NonNull final PayloadType payloadType);

    /**
     * Returns whether the datapoint is allowed.
     *
     * @param payloadType {@link PayloadType} payload type.
     * @param datapoint String datapoint.
     * @return True if the datapoint is allowed.
     */
    boolean isDatapointAllowed(@NonNull final PayloadType payloadType, @NonNull final String datapoint);

    /**
     * Determines if the key is a disabled key.
     *
     * @param key String key.
     * @return True if the key is disabled.
     */
    boolean isDisabledKey(@NonNull final String key);

    /**
     * Determines if the key is an allowed key.
     *
     * @param key String key.
     * @return True if the key is allowed.
     */
    boolean isAllowedKey(@NonNull final String key);
}
