/*
 * Static helpers with no state that read uris, booleans and defaults from loose values and convert
 * between lists, arrays and JSON arrays.
 */
package com.kochava.core.utils;

import android.net.Uri;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.kochava.core.json.internal.JsonArray;
import com.kochava.core.json.internal.JsonArrayUtils;

import java.util.List;

/**
 * Conversions between loosely typed values (config strings, JSON arrays, lists) and the types the
 * tracker works with.
 */
@AnyThread
public final class BoolParser
{
	private BoolParser()
	{
	}

	/**
	 * A uri is valid when it has a scheme and a host, as "https://example.com/path" does; "" and
	 * "example.com" are not.
	 */
	public static boolean isUriValid(@Nullable final Uri uri)
	{
		// A scheme or host made only of spaces counts as missing, as does a null uri.
		return uri != null && !StringUtils.isNullOrBlank(uri.getScheme()) && !StringUtils.isNullOrBlank(uri.getHost());
	}

	/**
	 * The string as a uri when it makes a valid one, else the fallback.
	 */
	@NonNull
	public static Uri optUri(@Nullable final String value, @NonNull final Uri fallback)
	{
		if (value == null)
		{
			return fallback;
		}
		// Uri.parse does not validate its input, so the check below decides; a string with no
		// scheme, such as a bare path, gives the fallback.
		final Uri uri = Uri.parse(value);
		return isUriValid(uri) ? uri : fallback;
	}

	@NonNull
	public static double[] toDoubleArray(@NonNull final List<Double> values)
	{
		// Unboxing a null element throws NullPointerException, so the list must hold no nulls.
		final double[] array = new double[values.size()];
		for (int i = 0; i < array.length; i++)
		{
			array[i] = values.get(i);
		}
		return array;
	}

	@NonNull
	public static JsonArray toJsonArray(@NonNull final String[] values)
	{
		final JsonArray array = JsonArrayUtils.build();
		for (final String value : values)
		{
			array.addString(value);
		}
		return array;
	}

	/**
	 * The strings of the array, in order; entries that are not strings are left out.
	 */
	@NonNull
	public static String[] toStringArray(@NonNull final JsonArray array)
	{
		final List<String> values = new java.util.ArrayList<>();
		for (int i = 0; i < array.length(); i++)
		{
			// The null fallback is what marks an entry to skip.
			final String value = array.optString(i, null);
			if (value != null)
			{
				values.add(value);
			}
		}
		return values.toArray(new String[0]);
	}

	/**
	 * "true" or "1" give true and "false" or "0" give false, in any case and around spaces;
	 * anything else gives the fallback.
	 */
	@Nullable
	public static Boolean parseBoolean(@Nullable final String value, @Nullable final Boolean fallback)
	{
		// Null turns into "", which matches no word and gives the fallback, and the US locale
		// keeps lowercasing the same on every device. For example " TRUE " gives true, while "yes"
		// and "2" give the fallback, which may itself be null.
		final String text = value == null ? "" : value.trim().toLowerCase(java.util.Locale.US);
		if (text.equals("true") || text.equals("1"))
		{
			return true;
		}
		if (text.equals("false") || text.equals("0"))
		{
			return false;
		}
		return fallback;
	}

	@Nullable
	public static <T> T valueOrDefault(@Nullable final T value, @Nullable final T fallback)
	{
		// Only null is replaced, so an empty string or false comes back as it is.
		return value != null ? value : fallback;
	}

	/**
	 * The string, or the fallback when it is null or blank.
	 */
	@NonNull
	public static String stringOrDefault(@Nullable final String value, @NonNull final String fallback)
	{
		// Unlike valueOrDefault, blank text is replaced too: "  " gives the fallback.
		return StringUtils.isNullOrBlank(value) ? fallback : value;
	}
}
