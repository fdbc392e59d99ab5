/*
 * Read-only view of a privacy profile: its name, its on/off switch, the payload types it covers
 * and the keys it drops, and toJson to write it out.
 */
package com.kochava.tracker.privacy.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonObject;

/**
 * A named set of datapoint keys that are left out of payloads while the profile is enabled. The
 * payload types it covers are named; none named means all.
 */
@AnyThread
public interface PrivacyProfile
{
    @NonNull
    String getName();

    boolean isEnabled();

    @NonNull
    String[] getPayloadTypes();

    @NonNull
    String[] getKeys();

    @NonNull
    JsonObject toJson();
}
