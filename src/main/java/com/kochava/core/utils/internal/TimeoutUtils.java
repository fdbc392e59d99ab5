/*
 * Clamps a requested timeout between a minimum and a maximum in a single expression.
 */
package com.kochava.core.utils.internal;

import androidx.annotation.AnyThread;

@AnyThread
public final class TimeoutUtils
{
    private TimeoutUtils()
    {
    }

    /**
     * The requested timeout, kept within the remote bounds: no shorter than the minimum and no
     * longer than the maximum. For example 10 s within 0.25 s .. 30 s stays 10 s, and 60 s becomes 30 s.
     */
    public static long resolveTimeout(final long requestedMillis, final long minimumMillis, final long maximumMillis)
    {
        // The minimum is applied last: 100 ms within 250 ms .. 30 s gives 250 ms, and when the
        // minimum exceeds the maximum the result is the minimum.
        return Math.max(minimumMillis, Math.min(requestedMillis, maximumMillis));
    }
}
