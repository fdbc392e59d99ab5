/*
 * Tells whether the calling process is the app's main one by finding its pid in the running
 * process list; the singleton holds no state.
 */
package com.kochava.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class ProcessUtils
{
	@NonNull private static final ProcessUtils instance = new ProcessUtils();

	private ProcessUtils()
	{
	}

	@NonNull
	public static ProcessUtils getInstance()
	{
		return instance;
	}

	/**
	 * The primary process is the one named after the package. When this process is not listed,
	 * it is taken as primary.
	 */
	public boolean isPrimaryProcess(@NonNull final Context context)
	{
		final ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Without a manager or a process list there is nothing to check, so the process counts as
		// primary.
		if (manager == null || manager.getRunningAppProcesses() == null) {
			return true;
		}
		for (final ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
			if (info.pid == Process.myPid()) {
				// A secondary process, for example one named after the package with a ":remote"
				// suffix, fails this equality.
				return context.getPackageName().equals(info.processName);
			}
		}
		return true;
	}
}
