/*
 * Contract for the tracker's privacy state: a data flag and an ads flag that can each be
 * unanswered, a consent state, named custom consents, consent profiles, three data stores, a ready
 * signal and four kinds of listener. Implementations may be called from any thread.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.store.internal.DataStore;
import com.kochava.tracker.privacy.internal.ConsentState;
import com.kochava.tracker.privacy.internal.PrivacyProfile;
import com.kochava.tracker.session.TrackerSession;

import java.util.List;
import java.util.Map;

@AnyThread
public interface PrivacyManager
{
	/**
	 * In PrivacyManagerImpl this drops every listener and returns flags, consents, stores and
	 * readiness to their start without notifying anyone.
	 */
	void reset();
	
	boolean isInitialized();
	
	void setInitialized(boolean state);
	
	/**
	 * PrivacyManagerImpl reports an unanswered flag as false. isDataAnswered and isAdsAnswered
	 * separate "no" from "not asked".
	 */
	boolean isDataGranted();
	
	void setDataGranted(boolean granted);
	
	boolean isDataAnswered();
	
	boolean isAdsAnswered();
	
	void addChangeListener(@NonNull ConsentListener listener);
	
	/**
	 * markReady and isReady form a one-way signal that only reset turns back off in
	 * PrivacyManagerImpl.
	 */
	void markReady();
	
	@NonNull
	DataStore getAdsStore();
	
	void setAdsGranted(boolean granted);
	
	void setConsentState(@NonNull ConsentState state);
	
	@NonNull
	ConsentState getConsentState();
	
	void setCustomConsent(@NonNull String name, boolean flag);
	
	void addConsent(@NonNull PrivacyProfile consent);
	
	void addFlagListener(@NonNull FlagListener listener);
	
	void addConsentStateListener(@NonNull ConsentStateListener listener);
	
	void addPrivacyListener(@NonNull PrivacyStateListener listener);
	
	@NonNull
	DataStore getDataStore();
	
	boolean isAdsGranted();
	
	@NonNull
	DataStore getStateStore();
	
	@NonNull
	Map<String, Boolean> getCustomConsents();
	
	@NonNull
	List<PrivacyProfile> getConsents();
	
	boolean isReady();
	
	@Nullable
	TrackerSession getSession();
	
	/**
	 * Tells the flag, change and consent state listeners the current values again.
	 */
	void refresh();
}
