/*
 * Filters messages by Android log priority against a level that can change at runtime, then writes
 * them with Log.println under a fixed tag.
 */
package com.kochava.core.log.internal;

import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Writes to the Android log under one tag, leaving out what is below its level. Throwables are
 * written with their stack trace.
 */
@AnyThread
public final class Logger
{
    @NonNull private final String tag;
    /**
     * Volatile, so a setLevel call on one thread takes effect for logging on other threads without
     * locking.
     */
    private volatile int level;

    public Logger(@NonNull final String tag, final int level)
    {
        this.tag = tag;
        this.level = level;
    }

    public void setLevel(final int level)
    {
        this.level = level;
    }

    public void trace(@Nullable final Object message) { log(Log.VERBOSE, message); }

    public void debug(@Nullable final Object message) { log(Log.DEBUG, message); }

    public void info(@Nullable final Object message) { log(Log.INFO, message); }

    public void warn(@Nullable final Object message) { log(Log.WARN, message); }

    public void error(@Nullable final Object message) { log(Log.ERROR, message); }

    private void log(final int priority, @Nullable final Object message)
    {
        // Priorities use the android.util.Log constants, so with level Log.WARN only warn and
        // error are written.
        if (priority < level) {
            return;
        }
        // A null message is written as the text "null".
        final String text = message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message);
        Log.println(priority, tag, text);
    }
}
