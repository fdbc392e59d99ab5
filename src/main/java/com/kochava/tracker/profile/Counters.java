package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.config.remote.RemotePolicy;

/**
 * Sub-profile loaded from the shared profile file and given the start time passed to
 * TrackerProfile.create.
 */
@AnyThread
public interface Counters
        extends SubProfile
{
    void setRetryCount(final int retryCount);

    void setMaxCount(final int maxCount);

    void setPaused(final boolean is);

    void setLastTime(final long lastTime);

    void setStartTime(final long startTime);

    void setEnabled(final boolean isEnabled);

    @NonNull RemotePolicy getPolicy();

    void setPolicy(@NonNull final RemotePolicy remoteListener);

    boolean isPaused();

    boolean isLimited();

    int getRetryCount();

    int getMaxCount();

    boolean isBlocked();

    long getLastTime();

    /**
     * The init response: the last one received, or the defaults.
     */
    @NonNull RemotePolicy getInitResponse();

    /**
     * True once an init response has been received since this launch began.
     */
    boolean isInitComplete();
}
