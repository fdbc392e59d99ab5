/*
 * The context type that Job's constructor takes; it adds nothing to JobContext.
 */
package com.kochava.core.job.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface JobListener
    extends JobContext
{
}
