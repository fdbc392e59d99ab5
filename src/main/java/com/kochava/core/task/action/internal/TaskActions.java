/*
 * Wraps a task action so that whatever it throws is logged as a warning and goes no further.
 */
package com.kochava.core.task.action.internal;

import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class TaskActions
{
    private TaskActions()
    {
    }

    /**
     * The action, guarded: a failure or unexpected error is written to the log instead of ending
     * the thread that runs it.
     */
    @NonNull
    public static TaskAction build(@NonNull final TaskAction action)
    {
        return new TaskAction()
        {
            @Override
            public void doAction()
            {
                // Throwable is caught, so Errors are logged too, and the wrapper's doAction can
                // declare no exception.
                try {
                    action.doAction();
                } catch (final Throwable t) {
                    Log.w("KVA/Task", "Task failed", t);
                }
            }
        };
    }
}
