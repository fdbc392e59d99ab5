/*
 * Pins the edge cases of truncate and isNullOrBlank.
 */
package com.kochava.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilsTest
{
	@Test
	public void truncateCutsOnlyPastTheLengthAndTreatsNegativeAsZero()
	{
		assertEquals("abc", StringUtils.truncate("abcdef", 3));
		assertEquals("ab", StringUtils.truncate("ab", 3));
		// A negative length gives an empty string instead of throwing.
		assertEquals("", StringUtils.truncate("abcdef", -2));
	}

	@Test
	public void blankMeansNullOrWhitespaceOnly()
	{
		assertTrue(StringUtils.isNullOrBlank(null));
		assertTrue(StringUtils.isNullOrBlank(" \t\n"));
		// The no-break space counts as content here, not as blank.
		assertFalse(StringUtils.isNullOrBlank("\u00a0"));
	}
}
