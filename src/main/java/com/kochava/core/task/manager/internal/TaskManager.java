/*
 * Gives each kind of work its own executor: a one-thread scheduled pool that runs runnables in the
 * order they were submitted, a four-thread scheduled pool for task handles, and a handler on the
 * main looper. buildTask wraps the action so its failures are logged, and every handle it returns
 * schedules onto the IO pool.
 */
package com.kochava.core.task.manager.internal;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.task.action.internal.TaskAction;
import com.kochava.core.task.action.internal.TaskActions;
import com.kochava.core.task.internal.TaskHandle;
import com.kochava.core.task.internal.TaskQueue;

import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The tracker's threads: one worker thread that runs its work in order, a small IO pool for
 * tasks, and the UI thread. Reset drops the work still waiting, and the threads stay.
 */
@AnyThread
public final class TaskManager
{
    @NonNull private final ScheduledThreadPoolExecutor worker = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
    /**
     * Four core threads, so up to four tasks run at once and later ones wait in its queue.
     */
    @NonNull private final ScheduledThreadPoolExecutor io = new ScheduledThreadPoolExecutor(4, Executors.defaultThreadFactory());
    @NonNull private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public void runOnWorkerThread(@NonNull final Runnable runnable)
    {
        worker.execute(runnable);
    }

    public void runOnUiThread(@NonNull final Runnable runnable)
    {
        uiHandler.post(runnable);
    }

    @NonNull
    public TaskHandle buildTask(@NonNull final TaskQueue queue, @NonNull final TaskAction action)
    {
        final TaskAction guarded = TaskActions.build(action);
        return new TaskHandle()
        {
            // Only the latest schedule is kept, so cancel acts on the run started last.
            private Future<?> future;

            @Override
            public void start()
            {
                startDelayed(0);
            }

            @Override
            public synchronized void startDelayed(final long delayMillis)
            {
                future = io.schedule(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // guarded is typed as TaskAction, whose doAction declares
                        // TaskFailedException, so Java requires this try even though the wrapper
                        // catches everything itself.
                        try {
                            guarded.doAction();
                        } catch (final Exception e) {
                            // The guarded action logs its own failures.
                        }
                    }
                }, delayMillis, TimeUnit.MILLISECONDS);
            }

            @Override
            public synchronized void cancel()
            {
                if (future != null) {
                    // false lets a run already under way finish; a handle never started has no
                    // future, so cancel then does nothing.
                    future.cancel(false);
                }
            }
        };
    }

    /** Drops the work that has not started yet. */
    public void reset()
    {
        // Clearing the queues removes scheduled and delayed work, including task handles still
        // waiting, while work already running goes on.
        worker.getQueue().clear();
        io.getQueue().clear();
    }
}
