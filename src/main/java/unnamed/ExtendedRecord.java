/*
 * Dated record extended with a ratio and a flagged marker, both set once at construction alongside
 * the inherited fields.
 */
package unnamed;

import java.util.Date;

public class ExtendedRecord extends DatedRecord {
    private final Double ratio;
    private final boolean flagged;

    public ExtendedRecord(Date date, Long startValue, Long endValue, Integer count, String label, BalanceInfo owner, Double ratio, boolean flagged) {
        super(date, startValue, endValue, count, label, owner);

        this.ratio = ratio;
        this.flagged = flagged;
    }
}
