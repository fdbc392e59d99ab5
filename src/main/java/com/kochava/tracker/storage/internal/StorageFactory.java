/*
 * Makes the TaskManager a tracker runs its threads and work on.
 */
package com.kochava.tracker.storage.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.manager.internal.TaskManager;

@AnyThread
public final class StorageFactory
{
    private StorageFactory()
    {
    }

    /** The task manager that carries the tracker's threads and work, made once per tracker. */
    @NonNull
    public static TaskManager create()
    {
        // Returns a new instance on every call, so a caller that needs one shared manager must
        // keep the result.
        return new TaskManager();
    }
}
