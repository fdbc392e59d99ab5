/*
 * Runtime app name, version and build label, from which the SDK's version string, build info and
 * identity are derived; reset clears them.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.identity.internal.Identity;

@AnyThread
public interface SdkInfo
{
	@NonNull
	String getBuildInfo();
	
	void setAppName(@Nullable String appName);
	
	void setAppVersion(@Nullable String appVersion);
	
	void setBuildLabel(@Nullable String buildLabel);
	
	@NonNull
	String getVersion();
	
	@NonNull Identity getSdkIdentity();
	
	void reset();
}
