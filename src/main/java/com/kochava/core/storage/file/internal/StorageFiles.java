/*
 * Opens named app-private storage by handing the SharedPreferences of that name, in private mode,
 * to a new StorageFile, so the same name always reaches the same stored values.
 */
package com.kochava.core.storage.file.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.manager.internal.TaskManager;

@AnyThread
public final class StorageFiles
{
    private StorageFiles()
    {
    }

    /** The file of that name in the app's private storage. */
    @NonNull
    public static StorageFile open(@NonNull final Context context, @NonNull final TaskManager taskManager, @NonNull final String name)
    {
        return new StorageFile(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }
}
