/*
 * Checks two example classes on ThreeTen-Backport's temporal interfaces: an era that answers its
 * queries and display name but rejects other fields such as YEAR, and a day count that yields a
 * LocalDate and copes with subtracting Long.MIN_VALUE.
 */
package org.threeten.bp.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import examples.LibraryPartsExample.DayCount;
import examples.LibraryPartsExample.ExampleEra;
import org.junit.Test;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;

public class BaseClassesTest {

    @Test
    public void eraAnswersItsQueriesAndOnlyTheEraField() {
        ExampleEra era = new ExampleEra();
        assertEquals(ChronoUnit.ERAS, era.query(TemporalQueries.precision()));
        assertNull(era.query(TemporalQueries.chronology()));
        assertNull(era.query(TemporalQueries.localDate()));
        assertEquals("AD", era.getDisplayName(TextStyle.SHORT, Locale.US));
        // Passing means getLong throws and the catch returns; falling through to the
        // AssertionError means the era gave a YEAR value.
        try {
            era.getLong(ChronoField.YEAR);
        } catch (UnsupportedTemporalTypeException expected) {
            return;
        }
        throw new AssertionError("YEAR read from an era");
    }

    @Test
    public void accessorComputesOtherQueriesAndTemporalSubtractsMinValue() {
        DayCount days = new DayCount(1);
        assertNull(days.query(TemporalQueries.precision()));
        assertEquals(LocalDate.ofEpochDay(1), days.query(TemporalQueries.localDate()));
        // 1 minus Long.MIN_VALUE overflows: it passes Long.MAX_VALUE by 2 and wraps to
        // Long.MIN_VALUE + 1, the value expected.
        assertEquals(Long.MIN_VALUE + 1, ((DayCount) days.minus(Long.MIN_VALUE, ChronoUnit.DAYS)).day);
    }
}
