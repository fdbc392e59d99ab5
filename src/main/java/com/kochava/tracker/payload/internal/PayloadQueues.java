/*
 * Opens a named storage file through the task manager and wraps it in a PayloadQueue with the
 * given cap. The queue's constructor is package-level, so code outside the package builds queues
 * here.
 */
package com.kochava.tracker.payload.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.storage.file.internal.StorageFiles;
import com.kochava.core.task.manager.internal.TaskManager;

@AnyThread
public final class PayloadQueues
{
    private PayloadQueues()
    {
    }

    /** The queue kept in the storage file of that name, holding at most maxLength payloads. */
    @NonNull
    public static PayloadQueue build(@NonNull final Context context, @NonNull final TaskManager taskManager, @NonNull final String name, final int maxLength)
    {
        return new PayloadQueue(StorageFiles.open(context, taskManager, name), maxLength);
    }
}
