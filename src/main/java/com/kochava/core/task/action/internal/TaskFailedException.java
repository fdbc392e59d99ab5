/*
 * The checked exception a task action throws to report failure, carrying only a message.
 */
package com.kochava.core.task.action.internal;

import androidx.annotation.NonNull;

public final class TaskFailedException
    extends Exception
{
    public TaskFailedException(@NonNull final String message)
    {
        super(message);
    }
}
