/*
 * Drives a job through the states NEW, RUNNING, PAUSED and COMPLETED, and every state change
 * happens under the job's own lock. start arms the optional timeout and schedules run on the
 * queue. run calls execute outside the lock so that pause, cancel and the timeout can act in the
 * meantime, and it retries or finishes on TaskFailedException. finish moves the job to COMPLETED
 * once and tells the context. Each scheduled run or retry checks the state first, so work queued
 * before a pause or completion does nothing when it fires.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.kochava.core.log.internal.Logger;
import com.kochava.core.task.action.internal.TaskAction;
import com.kochava.core.task.action.internal.TaskFailedException;
import com.kochava.core.task.internal.TaskHandle;
import com.kochava.core.task.internal.TaskQueue;
import com.kochava.core.task.manager.internal.TaskManager;
import com.kochava.tracker.log.internal.LogManager;

/**
 * A job runs execute on its queue until it finishes. While running it may pause, and resume runs
 * execute again from the top. A failed execute is retried after a second while the job is still
 * running and retryable, and a job with a timeout finishes without success when it runs out.
 */
@AnyThread
public abstract class AbstractJob
    implements JobHandle
{
    /**
     * States only move forward, except that resume takes PAUSED back to RUNNING; COMPLETED is
     * final.
     */
    private static final int NEW = 0;
    private static final int RUNNING = 1;
    private static final int PAUSED = 2;
    private static final int COMPLETED = 3;

    @NonNull private static final Logger logger = LogManager.getInstance().buildLogger("Core", "Job");

    @NonNull protected final String id;
    @NonNull private final TaskManager taskManager;
    @NonNull private final TaskQueue queue;
    @NonNull private final JobContext context;

    private int state = NEW;
    private int attemptCount = 0;
    @Nullable private TaskHandle timeoutTask = null;

    protected AbstractJob(@NonNull final String id,
                          @NonNull final TaskManager taskManager,
                          @NonNull final TaskQueue queue,
                          @NonNull final JobContext context)
    {
        this.id = id;
        this.taskManager = taskManager;
        this.queue = queue;
        this.context = context;
    }

    @WorkerThread
    protected abstract void execute() throws TaskFailedException;

    protected abstract boolean isRetryable();

    /** Zero for no timeout. */
    protected abstract long getTimeoutMillis();

    /** How long start waits before the first run. */
    protected long getStartDelayMillis()
    {
        return 0L;
    }

    @Override
    public final synchronized void start()
    {
        // A second start, or a start after cancel, is ignored, so the timeout is armed at most
        // once.
        if (state != NEW) {
            return;
        }
        state = RUNNING;
        if (getTimeoutMillis() > 0) {
            timeoutTask = taskManager.buildTask(queue, new TaskAction()
            {
                @Override
                public void doAction()
                {
                    logger.trace(id + " timed out");
                    finish(false);
                }
            });
            // The timeout counts from start and covers the start delay and every retry. For
            // example, with a 3000 ms timeout and a retryable execute that keeps failing, tries
            // begin at about 0, 1000 and 2000 ms plus execute time, and the job finishes without
            // success at 3000 ms.
            timeoutTask.startDelayed(getTimeoutMillis());
        }
        schedule(getStartDelayMillis());
    }

    private void schedule(final long delayMillis)
    {
        taskManager.buildTask(queue, new TaskAction()
        {
            @Override
            public void doAction()
            {
                run();
            }
        }).startDelayed(delayMillis);
    }

    @WorkerThread
    private void run()
    {
        synchronized (this) {
            if (state != RUNNING) {
                return;
            }
            // The count goes up under the lock before execute, so the first try makes it 1 and the
            // first retry makes it 2.
            attemptCount++;
        }
        try {
            execute();
        } catch (final TaskFailedException e) {
            synchronized (this) {
                // If the job was paused during execute, nothing is scheduled and resume starts it
                // again; if it has already completed, the failure is dropped.
                if (state == RUNNING && isRetryable()) {
                    logger.trace(id + " failed, retrying: " + e.getMessage());
                    schedule(1000L);
                } else if (state == RUNNING) {
                    finish(false);
                }
            }
        }
    }

    protected final synchronized void pause()
    {
        if (state == RUNNING) {
            state = PAUSED;
        }
    }

    /** Runs execute again when the job is paused. */
    protected final synchronized void resume()
    {
        if (state == PAUSED) {
            state = RUNNING;
            schedule(0L);
        }
    }

    protected final void finish(final boolean success)
    {
        synchronized (this) {
            // This check lets finish take effect once, so cancel, the timeout and a normal end can
            // race and the context still hears only the first result.
            if (state == COMPLETED) {
                return;
            }
            state = COMPLETED;
            if (timeoutTask != null) {
                timeoutTask.cancel();
            }
        }
        context.onJobCompleted(this, success);
    }

    /** Throws when the job is no longer running, for example after a timeout or cancel. */
    protected final void checkActive() throws TaskFailedException
    {
        if (!isRunning()) {
            throw new TaskFailedException(id + " is no longer active");
        }
    }

    protected final synchronized int getAttemptCount()
    {
        return attemptCount;
    }

    @Override
    public final void cancel()
    {
        finish(false);
    }

    @Override
    public final synchronized boolean isRunning()
    {
        return state == RUNNING;
    }

    @Override
    public final synchronized boolean isCompleted()
    {
        return state == COMPLETED;
    }
}
