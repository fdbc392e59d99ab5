/*
 * Receives changes to consent profiles and named custom consents; PrivacyManagerImpl calls both on
 * its task manager's worker thread.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.kochava.tracker.privacy.internal.PrivacyProfile;

@AnyThread
public interface PrivacyStateListener
{
	@WorkerThread
	void onConsentChanged(@NonNull PrivacyProfile consent);
	
	@WorkerThread
	void onCustomConsentChanged(@NonNull String name, boolean flag);
}
