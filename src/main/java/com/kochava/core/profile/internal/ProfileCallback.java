/*
 * Notified on the worker thread after each loadAsync call finishes.
 */
package com.kochava.core.profile.internal;

import androidx.annotation.WorkerThread;

public interface ProfileCallback
{
    @WorkerThread
    void onComplete();
}
