/*
 * Read-only access to the SDK disable flag, the app ID and device ID overrides, and their JSON
 * form.
 */
package com.kochava.tracker.config.remote;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface SdkOverridesApi
{
    @NonNull
    JsonObject toJson();

    @NonNull
    String getAppIdOverride();

    @NonNull
    String getDeviceIdOverride();

    boolean isSdkDisabled();
}
