/*
 * Lock-guarded store of three optional strings that shape the SDK's reported text. Name and
 * version count only together: if either is null, getVersion and getSdkIdentity fall back to their
 * plain form. The build label only decorates getBuildInfo and the identity's build field.
 */
package com.kochava.tracker.controller.internal;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.identity.internal.Identity;
import com.kochava.core.identity.internal.IdentityImpl;
import com.kochava.core.utils.TimeUtils;

import java.util.Collections;
import java.util.Date;

@AnyThread
public final class SdkInfoImpl
	implements SdkInfo
{
	@Nullable private String appName = null;
	@Nullable private String appVersion = null;
	@Nullable private String buildLabel = null;
	
	private SdkInfoImpl()
	{
	}
	
	@NonNull
	public static SdkInfo create()
	{
		return new SdkInfoImpl();
	}
	
	@NonNull
	@Override
	public synchronized String getBuildInfo()
	{
		// A fixed instant formatted as ISO 8601 UTC; with label L, " (L)" is appended.
		String info = TimeUtils.formatIso8601Utc(new Date(1667933099984L));
		
		if (buildLabel != null) {
			info += " (" + buildLabel + ")";
		}
		
		return info;
	}
	
	@Override
	public synchronized void setAppName(@Nullable String appName)
	{
		this.appName = appName;
	}
	
	@Override
	public synchronized void setAppVersion(@Nullable String appVersion)
	{
		this.appVersion = appVersion;
	}
	
	@Override
	public synchronized void setBuildLabel(@Nullable String buildLabel)
	{
		this.buildLabel = buildLabel;
	}
	
	@NonNull
	@Override
	public synchronized String getVersion()
	{
		// Example: name App and version 1.0 give "AndroidTracker 4.2.0 (App 1.0)"; a name alone
		// gives the plain string.
		if (appName != null && appVersion != null) {
			return "AndroidTracker 4.2.0 (" + appName + " " + appVersion + ")";
		}
		
		return "AndroidTracker 4.2.0";
	}
	
	@NonNull
	@Override
	public synchronized Identity getSdkIdentity()
	{
		// Check if has app, if so return an identity for it, if not... return blank.
		if (appName != null && appVersion != null) {
			// A missing label becomes empty, so the identity is still built.
			String build = buildLabel == null ? "" : buildLabel;
			return IdentityImpl.build(appName, appVersion, build, Collections.emptyList(), Collections.emptyList());
		}
		
		return IdentityImpl.buildEmpty();
	}
	
	@Override
	public synchronized void reset()
	{
		appName = null;
		appVersion = null;
		buildLabel = null;
	}
}
