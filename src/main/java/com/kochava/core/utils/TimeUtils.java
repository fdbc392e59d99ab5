package com.kochava.core.utils;

import android.os.SystemClock;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Class for time utilities.
 */
@AnyThread
public final class TimeUtils
{
	// When non-negative, these are used in place of the system clocks.
	private static volatile long overrideTimeMillis = -1;
	/**
	 * Volatile so a value written on one thread is seen by the others. Any negative value means
	 * "use the real clock", not only -1.
	 */
	private static volatile long overrideElapsedMillis = -1;

	/**
	 * Gets the current time in milliseconds.
	 * @return Milliseconds.
	 */
	public static long getCurrentTimeMillis()
	{
		// An override of 0 is honoured, because the test is >= 0.
		return overrideTimeMillis >= 0 ? overrideTimeMillis : System.currentTimeMillis();
	}

	/**
	 * Gets the current time in seconds.
	 * @return Seconds.
	 */
	public static long getCurrentTimeSeconds()
	{
		return millisToSeconds(getCurrentTimeMillis());
	}

	/**
	 * Gets the current date.
	 * @return The date object.
	 */
	@NonNull
	public static Date getCurrentDate()
	{
		return new Date(getCurrentTimeMillis());
	}

	/**
	 * Formats the date to utc of "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" format.
	 * @param date The date.
	 * @return The string.
	 */
	@NonNull
	public static String formatIso8601Utc(@NonNull final Date date)
	{
		// A new formatter is built on every call because SimpleDateFormat is not thread-safe and
		// this class is @AnyThread. Locale.US keeps ASCII digits whatever the device locale is.
		final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		// The 'Z' in the pattern is a literal, so the zone must be UTC for the output to be true.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(date);
	}

	/**
	 * Formats the date to utc of "yyyyMMdd" format.
	 * @param date The date.
	 * @return The string.
	 */
	@NonNull
	public static String formatDateUtc(@NonNull final Date date)
	{
		final DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.US);
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df.format(date);
	}

	/**
	 * Converts milliseconds to seconds using integer division.
	 * @param millis The milliseconds.
	 * @return Seconds.
	 */
	public static long millisToSeconds(final long millis)
	{
		// Truncates toward zero: 1999 gives 1, and -1500 gives -1.
		return millis / 1000;
	}

	/**
	 * @return Time since boot in milliseconds.
	 */
	public static long getElapsedRealtimeMillis()
	{
		return overrideElapsedMillis >= 0 ? overrideElapsedMillis : SystemClock.elapsedRealtime();
	}

	/**
	 * Rounds a double to a max of 4 decimal places.
	 * @param value The double.
	 * @return The rounded double.
	 */
	public static double roundTo4Decimals(final double value)
	{
		// 1.23456 * 10000 = 12345.6, which rounds to 12346 and gives 1.2346. The 10000. keeps the
		// division in floating point.
		return Math.round(value * 10000) / 10000.;
	}

	/**
	 * Converts a DoubleSeconds to LongMilliseconds.
	 * @param seconds DoubleSeconds.
	 * @return LongMilliseconds.
	 */
	public static long secondsToMillis(final double seconds)
	{
		// 1.5 gives 1500, and 0.0004 rounds to 0. Values beyond the long range saturate at
		// Long.MIN_VALUE or Long.MAX_VALUE.
		return Math.round(seconds * 1000);
	}

	/**
	 * Synchronously sleeps for the given period N milliseconds.
	 * @param millis Millis to sleep for.
	 */
	public static void sleepMillis(final long millis)
	{
		try {
			// A negative value throws IllegalArgumentException, which is not caught. An interrupt
			// ends the sleep early and is swallowed, and the thread's interrupted flag is left
			// cleared.
			Thread.sleep(millis);
		} catch (final InterruptedException ignore) {}
	}

	/**
	 * Calculate the elapsed time in milliseconds since the start time.
	 * @param startTimeMillis The start time in milliseconds.
	 */
	public static long elapsedSince(final long startTimeMillis)
	{
		// Based on the wall clock, so the result can be negative if the clock moves backwards.
		return TimeUtils.getCurrentTimeMillis() - startTimeMillis;
	}

	/**
	 * Calculate the elapsed time in DoubleSeconds since the start time.
	 * @param startTimeMillis LongMilliseconds.
	 */
	public static double elapsedSecondsSince(final long startTimeMillis)
	{
		// A start 1234 ms ago gives 1.234, and 12345 ms gives 12.345.
		return TimeUtils.roundTo4Decimals(TimeUtils.millisToSecondsDouble(elapsedSince(startTimeMillis)));
	}

	/**
	 * Converts milliseconds to seconds.
	 * @param millis The millis.
	 */
	public static double millisToSecondsDouble(final long millis)
	{
		return millis / 1000.;
	}
}
