package com.kochava.tracker.session;

import androidx.annotation.AnyThread;

/**
 * A session of the host app, as the privacy manager may hold it.
 */
@AnyThread
public interface TrackerSession
{
}
