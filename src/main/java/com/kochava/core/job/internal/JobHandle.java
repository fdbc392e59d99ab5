/*
 * The controls and state queries a job gives to whoever holds it, as AbstractJob implements them.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface JobHandle
{
    void start();

    /** Ends the job without success; a job that has completed stays as it is. */
    void cancel();

    boolean isRunning();

    boolean isCompleted();
}
