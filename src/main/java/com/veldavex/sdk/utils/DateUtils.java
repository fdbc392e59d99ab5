/*
 * Static helpers for the distance between two dates and for a date's display text.
 */
package com.veldavex.sdk.utils;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DateUtils {

    /** The time from start to end in the given unit, rounded down. */
    public static long minutesBetween(Date start, Date end, TimeUnit unit) {
        // TimeUnit.convert drops the remainder, so 150,000 ms between the dates gives 2 in
        // MINUTES. A null date throws.
        return unit.convert(end.getTime() - start.getTime(), TimeUnit.MILLISECONDS);
    }

    /** The date and time in the device's short format, or null for no date. */
    public static String formatTimestamp(Date date) {
        return date == null ? null : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
    }
}
