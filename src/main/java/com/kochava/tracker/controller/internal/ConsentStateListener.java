/*
 * Callback that receives the whole new consent state each time it changes, not just a granted
 * flag.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.tracker.privacy.internal.ConsentState;

/**
 * PrivacyManagerImpl calls this on the logger's worker thread.
 */
@AnyThread
public interface ConsentStateListener
{
    @WorkerThread
    void onConsentStateChanged(@NonNull ConsentState state);
}
