/*
 * Marks the job type that Job implements; it adds nothing to JobHandle.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface JobApi
    extends JobHandle
{
}
