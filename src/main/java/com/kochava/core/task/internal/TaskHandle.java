/*
 * Control over one scheduled task: start it now or after a delay, or cancel it.
 */
package com.kochava.core.task.internal;

import androidx.annotation.AnyThread;

@AnyThread
public interface TaskHandle
{
    void start();

    void startDelayed(long delayMillis);

    /** Stops the task from running if it has not started yet. */
    void cancel();
}
