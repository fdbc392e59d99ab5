package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.payload.internal.PayloadType;

import java.util.List;

/**
 * Abstracts access to the datapoint manager.
 */
@AnyThread
public interface DatapointManager
        extends DatapointFilter
{
    /**
     * Switches this manager on or off. Each setter below takes a whole list and returns nothing,
     * so how it treats an earlier list is up to the implementation. setPayloadTypes and
     * setEnabledPayloadTypes carry the same description here, so choose between them by the
     * implementation and not by the wording.
     */
    void setEnabled(boolean value);

    /**
     * Gets datapoint config.
     *
     * @return Value of datapoint config.
     */
    @NonNull
    DatapointConfig getConfig();

    /**
     * Set allowed payloads.
     *
     * @param payloadTypes Value of allowed payloads.
     */
    void setPayloadTypes(@NonNull final List<PayloadType> payloadTypes);

    /**
     * Set allowed datapoint keys.
     *
     * @param datapointKeys Value of the keys.
     */
    void setDatapointKeys(@NonNull final List<String> datapointKeys);

    /**
     * Set allowed payload types.
     *
     * @param payloadTypes Value of allowed payload types.
     */
    void setEnabledPayloadTypes(@NonNull final List<PayloadType> payloadTypes);

    /**
     * Set disabled keys.
     *
     * @param disabledKeys Value of disabled keys.
     */
    void setDisabledKeys(@NonNull final List<String> disabledKeys);

    /**
     * Set allowed keys.
     *
     * @param allowedKeys Value of allowed keys.
     */
    void setAllowedKeys(@NonNull final List<String> allowedKeys);

    /**
     * Set blocked keys.
     *
     * @param blockedKeys Value of blocked keys.
     */
    void setBlockedKeys(@NonNull final List<String> blockedKeys);

    /**
     * Set required datapoints.
     *
     * @param requiredKeys Value of the keys.
     */
    void setRequiredKeys(@NonNull final List<String> requiredKeys);

    /**
     * Get persistable storage.
     *
     * @return value of persistable storage.
     */
    @NonNull
    DatapointStorage getStorage();
}
