/*
 * Hears each job's single completion, with success false after a cancel, timeout or failed
 * execute.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * Whoever starts a job: it hears when the job completes.
 */
@AnyThread
public interface JobContext
{
    void onJobCompleted(@NonNull JobHandle job, boolean success);
}
