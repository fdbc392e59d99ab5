/*
 * A single shared manager builds each logger at the current level and keeps every logger in a
 * list, so a later setLogLevel reaches all loggers built so far. createLogger and register both go
 * through buildLogger; register drops the returned logger, but that logger stays listed and still
 * follows level changes. buildLogger and setLogLevel share the instance lock, so a logger built
 * during a level change either starts at the new level or receives the update.
 */
package com.kochava.tracker.log.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.kochava.core.log.internal.Logger;
import com.kochava.tracker.log.LogLevel;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the tracker's loggers and keeps them at one level.
 */
@AnyThread
public final class LogManager
{
    @NonNull private static final LogManager instance = new LogManager();

    /**
     * Only ever grows, because loggers are added and never removed.
     */
    @NonNull private final List<Logger> loggers = new ArrayList<>();
    private int logLevel = LogLevel.INFO.toLevel();

    private LogManager()
    {
    }

    @NonNull
    public static LogManager getInstance()
    {
        return instance;
    }

    /** A logger tagged "KVA/sdk/name" that follows this manager's level. */
    @NonNull
    public synchronized Logger buildLogger(@NonNull final String sdk, @NonNull final String name)
    {
        // Example: sdk "Tracker" with name "Payload" gives the tag "KVA/Tracker/Payload".
        final Logger logger = new Logger("KVA/" + sdk + "/" + name, logLevel);
        loggers.add(logger);
        return logger;
    }

    @NonNull
    public Logger createLogger(@NonNull final String sdk, @NonNull final String name)
    {
        return buildLogger(sdk, name);
    }

    public void register(@NonNull final String sdk, @NonNull final String name)
    {
        buildLogger(sdk, name);
    }

    public synchronized int getLogLevel()
    {
        return logLevel;
    }

    public synchronized void setLogLevel(final int logLevel)
    {
        this.logLevel = logLevel;
        for (final Logger logger : loggers) {
            logger.setLevel(logLevel);
        }
    }

    /** Back to the default level, INFO. */
    public void reset()
    {
        setLogLevel(LogLevel.INFO.toLevel());
    }

    /**
     * These static helpers route messages: logInfo writes at the logger's info level, and
     * logDiagnostic writes at its debug level.
     */
    public static void logInfo(@NonNull final Logger logger, @NonNull final String message)
    {
        logger.info(message);
    }

    public static void logDiagnostic(@NonNull final Logger logger, @NonNull final String message)
    {
        logger.debug(message);
    }
}
