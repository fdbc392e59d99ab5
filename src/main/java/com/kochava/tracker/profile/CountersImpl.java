/*
 * Keeps retry and send counters in a StorageFile under "counters." keys and reads them on every
 * call. The remote policy and the init-complete flag also live in memory, guarded by this object's
 * lock. load restores the policy from the file and stores the start time only if none is stored.
 * setPolicy is the only place that marks init complete, so a policy that was only reloaded from
 * disk leaves isInitComplete false. applySubProfileState(true) resets the policy and the flag in
 * memory but leaves the stored policy in the file, where a later load would find it again.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.json.internal.JsonParser;
import com.kochava.core.storage.file.internal.StorageFile;
import com.kochava.tracker.config.remote.RemotePolicy;

/**
 * Counters and the init response. The response is kept across launches, but init counts as
 * complete only once a response arrives in this launch.
 */
@AnyThread
final class CountersImpl
        implements Counters
{
    @NonNull private final StorageFile file;
    private final long startTime;
    /**
     * A policy built from an empty object until load or setPolicy replaces it.
     */
    @NonNull private RemotePolicy policy = RemotePolicy.fromJson(JsonParser.build());
    /**
     * Never read from the file; it is true only after setPolicy runs in this process.
     */
    private boolean initComplete = false;

    CountersImpl(@NonNull final StorageFile file, final long startTime)
    {
        this.file = file;
        this.startTime = startTime;
    }

    @Override
    public synchronized void load()
    {
        policy = RemotePolicy.fromJson(file.getJsonObject("counters.policy"));
        // The first launch's start time is kept.
        if (file.getLong("counters.start_time", 0L) == 0L) {
            setStartTime(startTime);
        }
    }

    @Override
    public synchronized void applySubProfileState(final boolean isNew)
    {
        if (isNew) {
            // Back to the empty policy, as it was before load.
            policy = RemotePolicy.fromJson(JsonParser.build());
            initComplete = false;
        }
    }

    @Override
    public void setRetryCount(final int retryCount) { file.setLong("counters.retry_count", retryCount); }

    /**
     * Stored as a long; the cast back to int keeps only the low 32 bits of a larger stored value.
     */
    @Override
    public int getRetryCount() { return (int) file.getLong("counters.retry_count", 0); }

    @Override
    public void setMaxCount(final int maxCount) { file.setLong("counters.max_count", maxCount); }

    /**
     * A max of zero, the default, means isLimited is never true. With max 3, the third retry makes
     * it true.
     */
    @Override
    public int getMaxCount() { return (int) file.getLong("counters.max_count", 0); }

    @Override
    public void setPaused(final boolean is) { file.setBoolean("counters.paused", is); }

    @Override
    public boolean isPaused() { return file.getBoolean("counters.paused", false); }

    @Override
    public void setLastTime(final long lastTime) { file.setLong("counters.last_time", lastTime); }

    @Override
    public long getLastTime() { return file.getLong("counters.last_time", 0L); }

    @Override
    public void setStartTime(final long startTime) { file.setLong("counters.start_time", startTime); }

    /**
     * Unset reads as enabled, so isBlocked stays false until false is stored here.
     */
    @Override
    public void setEnabled(final boolean isEnabled) { file.setBoolean("counters.enabled", isEnabled); }

    /** Blocked once disabled. */
    @Override
    public boolean isBlocked() { return !file.getBoolean("counters.enabled", true); }

    /** Limited once the retries reach a set maximum. */
    @Override
    public boolean isLimited() { return getMaxCount() > 0 && getRetryCount() >= getMaxCount(); }

    @NonNull
    @Override
    public synchronized RemotePolicy getPolicy() { return policy; }

    @Override
    public synchronized void setPolicy(@NonNull final RemotePolicy remoteListener)
    {
        // The memory copy, the flag and the file are updated under one lock, so a synchronized
        // reader sees both fields changed or neither.
        policy = remoteListener;
        initComplete = true;
        file.setJsonObject("counters.policy", remoteListener.toJson());
    }

    @NonNull
    @Override
    public RemotePolicy getInitResponse() { return getPolicy(); }

    @Override
    public synchronized boolean isInitComplete() { return initComplete; }
}
