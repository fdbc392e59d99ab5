package com.kochava.core.utils;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.nio.charset.Charset;

/**
 * Class for string utilities.
 */
@AnyThread
public final class StringUtils
{
	/**
	 * Truncates a string to the given length.
	 * @param value The string to truncate.
	 * @param maxLength The maximum number of characters to use.
	 * @return The truncated string, or {@code value} if it is already within the length.
	 */
	@NonNull
	public static String truncate(@NonNull final String value, final int maxLength)
	{
		// A negative maxLength is treated as 0, so truncate("abcdef", -2) gives "".
		// truncate("abcdef", 3) gives "abc", and truncate("ab", 3) returns the same "ab" instance.
		return value.length() > Math.max(0, maxLength) ? value.substring(0, Math.max(0, maxLength)) : value;
	}

	/**
	 * Gets the utf-8 character set if it exists.  Uses the platform default otherwise.
	 * @return The character set.
	 */
	@NonNull
	public static Charset getUtf8Charset()
	{
		// Checking support first means forName cannot throw UnsupportedCharsetException here.
		if (Charset.isSupported("UTF-8")) {
			return Charset.forName("UTF-8");
		}
		return Charset.defaultCharset();
	}

	/**
	 * Measures null or blank.
	 * @param value The value.
	 * @return {@code true} if the {@code value} was {@code null} or all blank, {@code false} otherwise.
	 */
	public static boolean isNullOrBlank(@Nullable final String value)
	{
		// trim strips only chars at or below U+0020, so " \t\n" counts as blank but a non-breaking
		// space does not.
		return(value == null || value.trim().isEmpty());
	}
}
