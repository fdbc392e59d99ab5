/*
 * Interface for the identity part of the profile: a nullable device id that is set once made, a
 * default that stands in meanwhile, and the sender fields added to every payload.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonObject;

/**
 * Who this install is: its device id, made on the first start.
 */
@AnyThread
public interface Info
        extends SubProfile
{
    /** True while no device id has been made. */
    boolean isFirstStart();

    /** True through the whole launch in which the profile was first made. */
    boolean isFirstLaunch();

    /**
     * Null until setDeviceId is called; isFirstStart reports the same condition.
     */
    @Nullable
    String getDeviceId();

    void setDeviceId(@NonNull final String deviceId);

    /** Stands in for the device id while there is none. */
    @NonNull
    String getDefaultDeviceId();

    /** What every payload says of its sender. */
    @NonNull
    JsonObject getPayloadState();
}
