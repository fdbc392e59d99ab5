/*
 * Callback that receives the new consent answer as a single granted flag.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.WorkerThread;

/**
 * PrivacyManagerImpl calls this on the logger's worker thread.
 */
@AnyThread
public interface ConsentListener
{
    @WorkerThread
    void onConsentChanged(boolean granted);
}
