/*
 * Builds a TrackerSdk from the start's info, pairing it with a fresh profile and datapoint
 * manager.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.tracker.datapoint.internal.DatapointManagerImpl;
import com.kochava.tracker.profile.TrackerProfile;

@AnyThread
public final class SdkBuilder
{
    private SdkBuilder()
    {
    }

    /** The SDK for one start, with its profile in the app's storage and its datapoint manager. */
    @NonNull
    public static TrackerSdk build(@NonNull final TrackerInfo trackerInfo)
    {
        // The profile takes its context, task manager and start time from the same info the SDK
        // gets, so both share one TrackerInfo.
        return new TrackerSdk(trackerInfo,
                              TrackerProfile.create(trackerInfo.getContext(), trackerInfo.getTaskManager(), trackerInfo.getStartTime()),
                              DatapointManagerImpl.create());
    }
}
