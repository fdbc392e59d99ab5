/*
 * Checks the loose boolean parser, blank-string defaulting, LogLevel round trips and timeout
 * clamping.
 */
package com.kochava.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.kochava.core.utils.internal.TimeoutUtils;
import com.kochava.tracker.log.LogLevel;
import org.junit.Test;

public class BoolParserTest
{
	@Test
	public void looseValuesParseOrFallBack()
	{
		// Surrounding spaces and upper case are accepted, "0" reads as false over a true default,
		// and an unknown word gives back the default, here null.
		assertEquals(Boolean.TRUE, BoolParser.parseBoolean(" TRUE ", null));
		assertEquals(Boolean.FALSE, BoolParser.parseBoolean("0", true));
		assertNull(BoolParser.parseBoolean("yes", null));
		assertEquals("id", BoolParser.stringOrDefault(" ", "id"));
		assertEquals(LogLevel.TRACE, LogLevel.fromLevel(LogLevel.TRACE.toLevel()));
		// A level number with no match maps to INFO.
		assertEquals(LogLevel.INFO, LogLevel.fromLevel(99));
	}

	@Test
	public void aTimeoutIsKeptWithinTheRemoteBounds()
	{
		// Values are clamped to the range 250 to 30000: 10 becomes 250, 60000 becomes 30000, and
		// 5000 passes through.
		assertEquals(250, TimeoutUtils.resolveTimeout(10, 250, 30_000));
		assertEquals(5_000, TimeoutUtils.resolveTimeout(5_000, 250, 30_000));
		assertEquals(30_000, TimeoutUtils.resolveTimeout(60_000, 250, 30_000));
	}
}
