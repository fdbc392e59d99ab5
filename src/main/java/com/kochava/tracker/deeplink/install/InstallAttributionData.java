/*
 * Contract for install attribution values that can be written out as JSON.
 */
package com.kochava.tracker.deeplink.install;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface InstallAttributionData
{
    @NonNull
    JsonObject toJson();
}
