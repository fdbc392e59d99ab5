/*
 * Holds the install attribution under the object's lock so one thread can set it while another
 * reads it. It stays null until set, and the install payload leaves it out while it is null.
 */
package com.kochava.tracker.datapoint.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.tracker.deeplink.install.InstallAttributionData;

/**
 * Values the datapoint manager adds to the install payload.
 */
@AnyThread
public final class DatapointConfig
{
    @Nullable private InstallAttributionData installAttribution = null;

    @Nullable
    public synchronized InstallAttributionData getInstallAttribution()
    {
        return installAttribution;
    }

    public synchronized void setInstallAttribution(@NonNull final InstallAttributionData installAttribution)
    {
        this.installAttribution = installAttribution;
    }
}
