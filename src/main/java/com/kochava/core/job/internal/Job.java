/*
 * Adapts AbstractJob to a one-shot action: it is never retried, has no timeout, and starts after
 * the delay the subclass gives.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManager;

/**
 * A job that does one action after its start delay, when it needs to start at all, and then
 * finishes.
 */
@AnyThread
public abstract class Job
    extends AbstractJob
    implements JobApi
{
    protected Job(@NonNull final String id,
                  @NonNull final TaskManager taskManager,
                  @NonNull final TaskQueue queue,
                  @NonNull final JobListener listener)
    {
        // The listener is the context that hears when the job completes.
        super(id, taskManager, queue, listener);
    }

    @WorkerThread
    protected abstract void doJobAction() throws TaskFailedException;

    protected abstract long getJobStartDelayMillis();

    protected abstract boolean isJobNeedsToStart();

    @Override
    protected final long getStartDelayMillis()
    {
        return getJobStartDelayMillis();
    }

    @Override
    @WorkerThread
    protected final void execute() throws TaskFailedException
    {
        // When isJobNeedsToStart is false, the job skips the action and still finishes with
        // success.
        if (isJobNeedsToStart()) {
            doJobAction();
        }
        // Skipped when doJobAction throws TaskFailedException; because isRetryable is false, run
        // then finishes the job without success and nothing is tried again.
        finish(true);
    }

    @Override
    protected final boolean isRetryable()
    {
        return false;
    }

    @Override
    protected final long getTimeoutMillis()
    {
        return 0L;
    }
}
