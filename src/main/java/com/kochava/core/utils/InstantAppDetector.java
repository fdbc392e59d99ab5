/*
 * Reports whether the app runs as an instant app by asking the package manager, on Android
 * versions that have that call.
 */
package com.kochava.core.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

@AnyThread
public final class InstantAppDetector
{
	private InstantAppDetector()
	{
	}

	/**
	 * Whether the app runs as an instant app. Before Android 8.0 there are no instant apps the
	 * package manager can report, so the answer is false.
	 */
	public static boolean isInstantApp(@NonNull final Context context)
	{
		// The version test runs first, so isInstantApp, added in API 26, is never called on older
		// devices.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && context.getPackageManager().isInstantApp();
	}
}
