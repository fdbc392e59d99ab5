/*
 * Shared behavior for era objects: a subclass supplies getValue and gets the accessor methods,
 * adjustInto, a localized display name and query answers. getLong answers ERA from getValue,
 * rejects every other ChronoField and lets other field types compute their own values. get,
 * isSupported and getDisplayName build on that same rule.
 */
package org.threeten.bp.a;

import java.util.Locale;

import org.threeten.bp.chrono.Era;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.TextStyle;
import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.ChronoUnit;
import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;

/**
 * Era base type: the only field it supports is ERA, and that field's value is getValue().
 */
public abstract class DefaultInterfaceEra extends DefaultInterfaceTemporalAccessor implements Era {

    @Override
    public Temporal adjustInto(Temporal temporal) {
        // Sets the target's ERA field to this era's numeric value, so it fails on any temporal
        // that does not support ERA.
        return temporal.with(ChronoField.ERA, getValue());
    }

    @Override
    public int get(TemporalField field) {
        // ERA skips the range check that every other field goes through.
        if (field == ChronoField.ERA) {
            return getValue();
        }
        // Other fields go through getLong, so any other ChronoField throws there before the range
        // check is reached. Only fields that are not ChronoFields get their int value checked
        // against range(field).
        return range(field).checkValidIntValue(getLong(field), field);
    }

    /**
     * Builds a text formatter for the ERA field alone. Formatting this object works because
     * isSupported(ERA) is true here.
     */
    public String getDisplayName(TextStyle style, Locale locale) {
        DateTimeFormatterBuilder builder = new DateTimeFormatterBuilder();
        // Only the ERA text element is appended, in the given style, so the output is the era's
        // name alone in the formatter's locale.
        builder.appendText(ChronoField.ERA, style);
        DateTimeFormatter formatter = builder.toFormatter(locale);
        // The formatter reads ERA through this object's getLong and maps that number to its text.
        return formatter.format(this);
    }

    @Override
    public long getLong(TemporalField field) {

        // Every ChronoField except ERA throws. Non-ChronoField fields compute their own value from
        // this object.
        if (field == ChronoField.ERA) {
            return getValue();
        } else if (field instanceof ChronoField) {
            throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
        }
        return field.getFrom(this);
    }

    @Override
    public boolean isSupported(TemporalField field) {

        if (field instanceof ChronoField) {
            return (field == ChronoField.ERA);
        }
        // A null field is not a ChronoField, so it ends up here and gives false.
        return (field != null && field.isSupportedBy(this));
    }

    @SuppressWarnings("unchecked")
    @Override
    public <R> R query(TemporalQuery<R> query) {

        // This query is answered with ChronoUnit.ERAS, and the six below are answered with null.
        // Any other query decides for itself through queryFrom.
        if (query == TemporalQueries.precision()) {
            // The precision is ERAS because ERA is the only field this object holds.
            return (R) ChronoUnit.ERAS;
        }
        if (query == TemporalQueries.chronology() || query == TemporalQueries.zone() || query == TemporalQueries.zoneId() ||
                query == TemporalQueries.offset() || query == TemporalQueries.localDate() || query == TemporalQueries.localTime()) {
            return null;
        }
        return query.queryFrom(this);
    }
}
