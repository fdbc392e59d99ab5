/*
 * Declares the tracker's run-state sub-profile: ready, active, enabled and opted-out flags, a
 * start time, a JSON object, a JSON array store and an optional token. TrackerProfile builds it
 * over the shared storage file.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonObject;

@AnyThread
public interface State
        extends SubProfile
{
    boolean isReady();

    void setTime(final long startTime);

    void setActive(final boolean isActive);

    void setOptedOut(final boolean isOptedOut);

    /**
     * Unlike getJson, this getter carries no nullability annotation.
     */
    JsonArray getJsonStore();

    @NonNull
    JsonObject getJson();

    void setJson(@NonNull final JsonObject json);

    void setTokenValue(@Nullable final String tokenValue);

    boolean isActive();

    boolean isEnabled();

    @Nullable
    String getToken();
}
