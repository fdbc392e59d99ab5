/*
 * fromJson wraps a JSON object as a DeviceInfo through a lambda whose toJson returns that same
 * object, so later changes to the object show through.
 */
package com.kochava.tracker.device.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * What the tracker knows of the device. It is kept as the JSON it was read from.
 */
@AnyThread
public interface DeviceInfo
{
    @NonNull
    JsonObject toJson();

    @NonNull
    static DeviceInfo fromJson(@NonNull final JsonObject json)
    {
        return () -> json;
    }
}
