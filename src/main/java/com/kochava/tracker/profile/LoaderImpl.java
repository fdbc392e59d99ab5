/*
 * A sub-profile with nothing in memory, so its load and reset steps do nothing.
 */
package com.kochava.tracker.profile;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.storage.file.internal.StorageFile;

/**
 * Holds no values of its own yet; what it would keep lives in the shared file.
 */
@AnyThread
final class LoaderImpl
        implements Loader
{
    /**
     * Kept only so the class has the same shape as the other sub-profiles.
     */
    @NonNull private final StorageFile file;

    LoaderImpl(@NonNull final StorageFile file, final long startTime)
    {
        this.file = file;
    }

    @Override
    public void load()
    {
    }

    @Override
    public void applySubProfileState(final boolean isNew)
    {
    }
}
