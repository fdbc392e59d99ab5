/*
 * Maps each level to an android.util.Log priority and back, so a level can be stored and passed
 * around as an int.
 */
package com.kochava.tracker.log;

import android.util.Log;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

/**
 * Log levels from quietest to most verbose. Each maps to the Android log priority below which
 * nothing is written.
 */
@AnyThread
public enum LogLevel
{
    /**
     * Set one above Log.ASSERT, the highest Android priority, so no message is at or above it.
     */
    NONE(Log.ASSERT + 1),
    ERROR(Log.ERROR),
    WARN(Log.WARN),
    INFO(Log.INFO),
    DEBUG(Log.DEBUG),
    TRACE(Log.VERBOSE);

    private final int level;

    LogLevel(final int level)
    {
        this.level = level;
    }

    public int toLevel()
    {
        return level;
    }

    /** The level for a priority; one that matches none gives INFO. */
    @NonNull
    public static LogLevel fromLevel(final int level)
    {
        // The first constant with an equal priority wins. Log.ASSERT itself matches no constant
        // and so gives INFO.
        for (final LogLevel logLevel : values()) {
            if (logLevel.level == level) {
                return logLevel;
            }
        }
        return INFO;
    }
}
