/*
 * Declares the calls a host app makes on the tracker: starting by app GUID or partner name,
 * shutdown, consent and privacy switches, identifiers, attribution, logging, advanced
 * instructions, instant apps and deeplinks. TrackerImpl implements it with one shared instance;
 * calls that need a running sdk, such as requestAttribution and processDeeplink, are queued there
 * until start.
 */
package com.kochava.tracker;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.tracker.attribution.AttributionListener;
import com.kochava.tracker.attribution.AttributionResult;
import com.kochava.tracker.deeplink.DeeplinkListener;
import com.kochava.tracker.log.LogLevel;

@AnyThread
public interface TrackerApi
{
	boolean isStarted();

	/*
		Start and Stop
	 */

	void startWithAppGuid(@NonNull final Context context, @NonNull final String appGuid);

	void startWithPartnerName(@NonNull final Context context, @NonNull final String partnerName);

	/**
	 * In TrackerImpl, deleteData also erases stored data when the tracker was never started.
	 */
	void shutdown(@NonNull final Context context, final boolean deleteData);

	/*
		Device Identifier
	 */

	void setLatEnabled(final boolean enabled);

	@NonNull
	String getDeviceId();

	/*
		Identity Links
	 */

	void registerIdentityLink(@NonNull final String name, @NonNull final String value);

	/*
		Session and Attribution
	 */

	void requestAttribution(@NonNull final AttributionListener attributionListener);

	@NonNull
	AttributionResult getInstallAttribution();

	/*
		Compliance
	 */

	void registerPrivacyProfile(@NonNull final String name, @NonNull final String[] keys);

	void setPrivacyProfileEnabled(@NonNull final String name, final boolean enabled);

	/**
	 * In TrackerImpl, sleep true withdraws the data grant and false restores it.
	 */
	void setSleep(final boolean sleep);

	/*
		Advanced and Debug
	 */

	void registerCustomDeviceIdentifier(@NonNull final String name, @NonNull final String value);

	void setLogLevel(@NonNull final LogLevel logLevel);

	void executeAdvancedInstruction(@NonNull final String key, @Nullable final String stringValue);

	/*
		Instant Apps
	 */

	void enableInstantApps(@NonNull final String appGuid);

	/*
		Deep Linking
	 */

	void processDeeplink(@Nullable final String deeplink, final double processingDelaySeconds, @NonNull final DeeplinkListener processedDeeplinkListener);

	/**
	 * In TrackerImpl this is processDeeplink with a 10 second delay.
	 */
	void processDeeplinkWithDefaultDelay(@Nullable final String deeplink, @NonNull final DeeplinkListener processedDeeplinkListener);
}
