/*
 * Subclasses supply the unit-based plus and with and the field reads. Every other arithmetic here
 * reduces to those, so a subclass that implements them gets plus, minus and with for amounts,
 * adjusters and negative unit amounts without writing more code.
 */
package org.threeten.bp.a;

import org.threeten.bp.temporal.Temporal;
import org.threeten.bp.temporal.TemporalAdjuster;
import org.threeten.bp.temporal.TemporalAmount;
import org.threeten.bp.temporal.TemporalUnit;

/**
 * Temporal base type: the amount or adjuster does the work, calling back into this object's
 * unit-based plus and with.
 */
public abstract class DefaultInterfaceTemporal extends DefaultInterfaceTemporalAccessor implements Temporal {

    public Temporal minus(TemporalAmount amount) {
        return amount.subtractFrom(this);
    }

    /**
     * The amount decides which units to add and in what order. This method adds no checks of its
     * own and returns whatever the amount returns.
     */
    public Temporal plus(TemporalAmount amount) {
        return amount.addTo(this);
    }

    @Override
    public Temporal with(TemporalAdjuster adjuster) {
        return adjuster.adjustInto(this);
    }

    /**
     * Example: -Long.MIN_VALUE is still Long.MIN_VALUE, so the call adds MAX_VALUE and then 1,
     * which is 2^63 units in total.
     */
    @Override
    public Temporal minus(long amountToSubtract, TemporalUnit unit) {
        // Long.MIN_VALUE cannot be negated, so subtract it in two steps
        return amountToSubtract == Long.MIN_VALUE ? plus(Long.MAX_VALUE, unit).plus(1, unit) : plus(-amountToSubtract, unit);
    }
}
