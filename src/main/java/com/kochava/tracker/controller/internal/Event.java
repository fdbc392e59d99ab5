/*
 * A callback with no arguments, held back until the tracker's init completes.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;

/**
 * Something that waits for the init response; an EventHandler calls it once init completes.
 */
@AnyThread
public interface Event
{
    void onInitCompleted();
}
