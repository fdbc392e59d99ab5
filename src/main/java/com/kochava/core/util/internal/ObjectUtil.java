/*
 * Copies a list in one step under its own monitor, which is the lock a
 * Collections.synchronizedList uses, so callers can iterate the copy while other threads change
 * the original.
 */
package com.kochava.core.util.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

@AnyThread
public final class ObjectUtil
{
    private ObjectUtil()
    {
    }

    /**
     * A copy of the list, taken while holding the list's own lock so that a synchronized list is
     * not changed halfway through.
     */
    @NonNull
    public static <T> List<T> copyList(@NonNull final List<T> list)
    {
        synchronized (list) {
            return new ArrayList<>(list);
        }
    }
}
