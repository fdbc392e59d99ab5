/*
 * Declares the tracker's view of a profile on top of ProfileApi: six accessors for payload queues
 * and six for sub-profiles. Each accessor may throw ProfileLoadException. TrackerProfile
 * implements every one by waiting up to 5000 ms for loading and then returning the field that
 * initialize published.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.profile.internal.ProfileApi;
import com.kochava.core.profile.internal.ProfileLoadException;
import com.kochava.tracker.payload.internal.PayloadQueue;

@AnyThread
public interface TrackerProfileApi
        extends ProfileApi
{
    /**
     * The queue accessors are declared non-null, but they are only meaningful after the profile
     * has loaded.
     */
    @NonNull PayloadQueue getEventsQueue() throws ProfileLoadException;

    @NonNull State getState() throws ProfileLoadException;

    @NonNull PayloadQueue getSessionQueue() throws ProfileLoadException;

    @NonNull PayloadQueue getClicksQueue() throws ProfileLoadException;

    @NonNull PayloadQueue getTokenQueue() throws ProfileLoadException;

    @NonNull Loader getLoader() throws ProfileLoadException;

    @NonNull Info getInfo() throws ProfileLoadException;

    @NonNull Config getConfig() throws ProfileLoadException;

    @NonNull PayloadQueue getIdentityLinkQueue() throws ProfileLoadException;

    @NonNull PayloadQueue getUpdatesQueue() throws ProfileLoadException;

    @NonNull Counters getCounters() throws ProfileLoadException;

    @NonNull Store getStore() throws ProfileLoadException;
}
