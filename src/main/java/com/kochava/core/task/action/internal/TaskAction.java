/*
 * One unit of work run on a background thread, which may end by throwing TaskFailedException.
 */
package com.kochava.core.task.action.internal;

import androidx.annotation.WorkerThread;

public interface TaskAction
{
    @WorkerThread
    void doAction() throws TaskFailedException;
}
