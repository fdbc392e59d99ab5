/*
 * Contract for one part of the profile: load fills memory from storage on a worker thread, and
 * applySubProfileState resets in-memory values when the profile is new.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

/**
 * A part of the tracker profile, kept in the profile's storage file.
 */
@AnyThread
public interface SubProfile
{
    @WorkerThread
    void load();

    /** With isNew, what the part holds in memory goes back to its defaults. */
    void applySubProfileState(final boolean isNew);
}
