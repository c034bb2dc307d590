/*
 * Immutable record tying a date to a start value, an end value, a count, a label and an owning
 * balance info, all set once at construction; getters are provided for the date, end value, label
 * and owner.
 */
package unnamed;

import java.util.Date;

public class DatedRecord {
    private final Date date;
    private final Long startValue;
    private final Long endValue;
    private final Integer count;
    private final String label;
    private final BalanceInfo owner;

    public DatedRecord(Date date, Long startValue, Long endValue, Integer count, String label, BalanceInfo owner) {
        this.date  = date;
        this.startValue = startValue;
        this.endValue = endValue;
        this.count = count;
        this.label = label;
        this.owner = owner;
    }

    public Date getDate() {
        return date;
    }

    public Long getEndValue() {
        return endValue;
    }

    public String getLabel() {
        return label;
    }

    public BalanceInfo getOwner() {
        return owner;
    }
}
