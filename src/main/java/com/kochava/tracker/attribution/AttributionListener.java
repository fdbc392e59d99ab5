/*
 * Callback given the install attribution once a provider has it.
 */
package com.kochava.tracker.attribution;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public interface AttributionListener
{
    void onInstallAttributionReceived(@NonNull AttributionResult result);
}
