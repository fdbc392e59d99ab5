/*
 * Supplies the generic parts of TemporalAccessor, so a subclass only needs isSupported and
 * getLong. get narrows a value by way of range. range chooses between a ChronoField's fixed range
 * and a field's own refinement. query answers most queries by letting the query inspect this
 * object.
 */
package org.threeten.bp.a;

import org.threeten.bp.temporal.ChronoField;
import org.threeten.bp.temporal.TemporalAccessor;
import org.threeten.bp.temporal.TemporalField;
import org.threeten.bp.temporal.TemporalQueries;
import org.threeten.bp.temporal.TemporalQuery;
import org.threeten.bp.temporal.UnsupportedTemporalTypeException;
import org.threeten.bp.temporal.ValueRange;

/**
 * Accessor base type: field values are read through getLong, and range checks go through range().
 */
public abstract class DefaultInterfaceTemporalAccessor implements TemporalAccessor {

    @Override
    public int get(TemporalField field) {
        // Narrows getLong to int. It throws if the value lies outside the field's range or outside
        // the int range.
        return range(field).checkValidIntValue(getLong(field), field);
    }

    @Override
    public <R> R query(TemporalQuery<R> query) {
        // These three queries are answered with null. Every other query computes its own result
        // from this object.
        if (query == TemporalQueries.zoneId() || query == TemporalQueries.chronology() ||
                query == TemporalQueries.precision()) {
            // A subclass that does carry a zone, a chronology or a precision has to override query
            // to answer them; otherwise callers get null.
            return null;
        }
        return query.queryFrom(this);
    }

    @Override
    public ValueRange range(TemporalField field) {
        // A supported ChronoField uses its fixed range. An unsupported one throws. Other fields
        // refine their range against this object.
        if (field instanceof ChronoField) {
            if (isSupported(field)) {
                return field.range();
            }
            throw new UnsupportedTemporalTypeException("Unsupported field: " + field);
        }
        // Fields that are not ChronoFields are never checked with isSupported here; whether they
        // throw is up to the field itself.
        return field.rangeRefinedBy(this);
    }
}
