/*
 * Immutable holder filled once through create. Getters return their fields unchanged, except
 * getDeviceId, which picks the linked ID over the device ID when one was supplied and the tracker
 * is enabled, and hasLinkedId, which reports whether one was supplied. Nothing is copied or
 * validated, so nullable values come back null when passed null.
 */
package com.kochava.tracker.controller.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.identity.internal.Identity;
import com.kochava.core.task.manager.internal.TaskManager;

@AnyThread
public final class TrackerInfoImpl
	implements TrackerInfo
{
	/**
	 * All fields are final and set only in the constructor, so reads need no locking.
	 */
	@NonNull private final Context context;
	@NonNull private final String sdkName;
	@NonNull private final String sdkVersion;
	
	@NonNull private final String appId;
	
	@NonNull private final PrivacyManager privacyManager;
	@Nullable private final String deviceId;
	/**
	 * No getter of its own; it reaches callers only through getDeviceId.
	 */
	@Nullable private final String linkedId;
	/**
	 * Returned as given, regardless of enabled.
	 */
	@Nullable private final String advertisingId;
	
	@NonNull private final TaskManager taskManager;
	@Nullable private final Identity identity;
	
	/**
	 * Stored as passed; no unit or clock is applied here.
	 */
	private final long startTime;
	/**
	 * Also gates whether getDeviceId may return the linked ID.
	 */
	private final boolean enabled;
	
	private TrackerInfoImpl(long startTime,
							final long trackerCreateTime,
							@NonNull final Context context,
							@Nullable final String deviceId,
							@Nullable final String linkedId,
							@Nullable final String advertisingId,
							@NonNull final TaskManager taskManager,
							@NonNull final String sdkVersion,
							@NonNull final String reservedValue,
							@NonNull final String appId,
							boolean enabled,
							@NonNull final String sdkName,
							@NonNull final PrivacyManager privacyManager,
							@Nullable final Identity identity)
	{
		this.startTime = startTime;
		this.context = context;
		this.deviceId = deviceId;
		this.linkedId = linkedId;
		this.advertisingId = advertisingId;
		this.taskManager = taskManager;
		this.sdkVersion = sdkVersion;
		this.appId = appId;
		this.enabled = enabled;
		this.sdkName = sdkName;
		this.privacyManager = privacyManager;
		this.identity = identity;
	}
	
	@NonNull
	public static TrackerInfo create(final long startTime,
									 final long trackerCreateTime,
									 @NonNull final Context context,
									 @Nullable final String deviceId,
									 @Nullable final String linkedId,
									 @Nullable final String advertisingId,
									 @NonNull final TaskManager taskManager,
									 @NonNull final String sdkVersion,
									 @NonNull final String reservedValue,
									 @NonNull final String appId,
									 boolean enabled,
									 @NonNull final String sdkName,
									 @NonNull final PrivacyManager privacyManager,
									 @Nullable final Identity identity)
	{
		// Arguments pass straight through in constructor order.
		return new TrackerInfoImpl(startTime, trackerCreateTime, context, deviceId, linkedId, advertisingId, taskManager, sdkVersion, reservedValue, appId, enabled, sdkName, privacyManager, identity);
	}
	
	@Override
	@NonNull
	public Context getContext()
	{
		return context;
	}
	
	@Override
	@NonNull
	public String getSdkVersion()
	{
		return sdkVersion;
	}
	
	@Override
	@NonNull
	public TaskManager getTaskManager()
	{
		return taskManager;
	}
	
	@Override
	@Nullable
	public Identity getIdentity()
	{
		return identity;
	}
	
	@Override
	public long getStartTime()
	{
		return startTime;
	}
	
	@Override
	@NonNull
	public PrivacyManager getPrivacyManager()
	{
		return privacyManager;
	}
	
	@Override
	public boolean isEnabled()
	{
		return enabled;
	}
	
	@Override
	@Nullable
	public String getDeviceId()
	{
		// The linked ID replaces the device ID only while enabled
		if (hasLinkedId() && enabled) {
			return linkedId;
		}
		
		return deviceId;
	}
	
	@Override
	@NonNull
	public String getSdkName()
	{
		return sdkName;
	}
	
	@Override
	@Nullable
	public String getAdvertisingId()
	{
		return advertisingId;
	}
	
	@Override
	@NonNull
	public String getAppId()
	{
		return appId;
	}
	
	@Override
	public boolean hasLinkedId()
	{
		// Only null means none; any other value, even an empty string, counts as linked.
		return linkedId != null;
	}
}
