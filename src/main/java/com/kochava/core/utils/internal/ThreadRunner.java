/*
 * Hands runnables to one shared cached thread pool, which starts a new thread whenever none is
 * idle, so a submitted runnable never waits behind another.
 */
package com.kochava.core.utils.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@AnyThread
public final class ThreadRunner
{
    @NonNull private static final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadRunner()
    {
    }

    /**
     * Runs on a pooled background thread of its own, so a caller that waits can not block it.
     */
    public static void runOnWorkerThread(@NonNull final Runnable runnable)
    {
        executor.execute(runnable);
    }
}
