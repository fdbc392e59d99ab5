/*
 * Read-only view of the tracker's context, task manager, privacy manager, SDK and app naming,
 * optional identity and IDs, start time and enabled flag; JobController takes its task manager
 * from it.
 */
package com.kochava.tracker.controller.internal;

import android.content.Context;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.identity.internal.Identity;
import com.kochava.core.task.manager.internal.TaskManager;

@AnyThread
public interface TrackerInfo
{
	@NonNull Context getContext();
	
	@NonNull String getSdkVersion();
	
	@NonNull TaskManager getTaskManager();
	
	@Nullable Identity getIdentity();
	
	long getStartTime();
	
	@NonNull PrivacyManager getPrivacyManager();
	
	boolean isEnabled();
	
	@Nullable String getDeviceId();
	
	@NonNull String getSdkName();
	
	@Nullable String getAdvertisingId();
	
	@NonNull String getAppId();
	
	boolean hasLinkedId();
}
