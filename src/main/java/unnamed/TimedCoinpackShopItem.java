/*
 * Extends a coin pack with a duration, a customer action id, and start and end times, all fixed at
 * construction. The customer action id takes the place of the inherited sort order, and several
 * getters return existing fields under other names. equals and hashCode add the four new fields to
 * the parent's comparison.
 */
package unnamed;

public class TimedCoinpackShopItem extends CoinPack {
    private final long _durationInMillisecs;
    private final Integer _customerActionId;
    private final long _startTime;
    private final long _endTime;

    public TimedCoinpackShopItem(String productId, Double price, String currency, Double value, String tags, int grandTotal, Integer availableQuantity, Integer priceMin, long durationInMillisecs, Integer customerActionId, long startTime, long endTime) {
        super(productId, price, currency, value, tags, grandTotal, availableQuantity, priceMin);
        this._durationInMillisecs = durationInMillisecs;
        this._customerActionId = customerActionId;
        this._startTime = startTime;
        this._endTime = endTime;
    }

    /**
     * Copies the parent state through CoinPack's copy constructor, then the four timed fields.
     */
    public TimedCoinpackShopItem(TimedCoinpackShopItem other) {
        super(other);
        this._durationInMillisecs = other._durationInMillisecs;
        this._customerActionId = other._customerActionId;
        this._startTime = other._startTime;
        this._endTime = other._endTime;
    }

    /**
     * Sorting uses the customer action id, which may be null.
     */
    @Override
    public Integer getSortOrder() {
        return this._customerActionId;
    }

    /** The id, which the log lines call the title. */
    public String getTitle() {
        return getId();
    }

    /** The formatted store price shown on the buy button. */
    public String getPriceText() {
        return getSubtitle();
    }

    /** The campaign action of this stage of the deal, -1 when there is none. */
    public int getActionId() {
        // The campaign action id is read twice: once for the null test and once for the value.
        return getCampaignActionId() != null ? getCampaignActionId() : -1;
    }

    /** The customer action id of the deal's stage, -1 while the server has not set one. */
    public int getStage() {
        return this._customerActionId != null ? this._customerActionId : -1;
    }

    /**
     * Returns _startTime as stored; getCreditsPerCurrency likewise returns _endTime.
     */
    public long computeBaseCredits() {
        return this._startTime;
    }

    public long getCreditsPerCurrency() {
        return this._endTime;
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TimedCoinpackShopItem)) {
            return false;
        }
        // The parent comparison runs before the timed fields, so everything it checks must match
        // as well.
        if (!super.equals(o)) {
            return false;
        }
        TimedCoinpackShopItem other = (TimedCoinpackShopItem) o;
        if (this._durationInMillisecs != other._durationInMillisecs) {
            return false;
        }
        if (this._startTime != other._startTime) {
            return false;
        }
        if (this._endTime != other._endTime) {
            return false;
        }
        if (this.bonus != other.bonus) {
            return false;
        }
        if (this._customerActionId != null) {
            return this._customerActionId.equals(other._customerActionId);
        } else {
            return other._customerActionId == null;
        }
    }

    public int hashCode() {
        int result = super.hashCode();
        // Each long is folded to an int by XOR of its high and low halves, as Long.hashCode does.
        // For example, 1 gives 1 and 2^32 gives 1.
        result = 31 * result + (int) (this._durationInMillisecs ^ (this._durationInMillisecs >>> 32));
        result = 31 * result + (this._customerActionId != null ? this._customerActionId.hashCode() : 0);
        result = 31 * result + (int) (this._startTime ^ (this._startTime >>> 32));
        result = 31 * result + (int) (this._endTime ^ (this._endTime >>> 32));
        return result;
    }

    public String toString() {
        // Wraps the parent's text and appends the four timed fields.
        return "TimedCoinpackShopItem{" + super.toString() + ",_durationInMillisecs=" + this._durationInMillisecs + ", _customerActionId=" + this._customerActionId + ", _startTime=" + this._startTime + ", _endTime=" + this._endTime + '}';
    }
}
