/*
 * Holds one shop product's id, name, price, currency, formatted price text, bonus, reward and sort
 * order, with some getters giving a field a second name. The copy constructor copies every field
 * and shares the reward object. equals and hashCode cover every field except reward, so two items
 * that differ only in reward count as equal.
 */
package unnamed;

public class ShopItem{

	protected String id;
    protected String subtitle;
    protected Double price;
    protected String currency;
    /**
     * -1 means no bonus, and formatBonus then shows a dash.
     */
    protected int bonus = -1;
    protected RankTier reward = null;
    protected String name;
    protected Integer sortOrder;

    public ShopItem(ShopItem other) {
        this.id = other.id;
        this.name = other.name;
        this.subtitle = other.subtitle;
        this.price = other.price;
        this.currency = other.currency;
        this.sortOrder = other.sortOrder;
        this.bonus = other.bonus;
        this.reward = other.reward;
    }

    /**
     * Subtitle, price, currency and sortOrder stay null, and bonus stays -1, until set.
     */
    public ShopItem(String id, String name) {
    	this.id = id;
        this.name = name;
    }

    public String getId() {
        return this.id;
    }

    /** The name callers use for {@link #getId()}: the product id is the last part of the store sku. */
    public String getProductId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProductId(String id) {
        setId(id);
    }

    public String getSubtitle() {
        return this.subtitle;
    }

    public Double getPrice() {
        return this.price;
    }

    /** The name the buy buttons use for {@link #getSubtitle()}: the formatted store price. */
    public String getLabel() {
        return this.subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setPrice(Double price) {
        this.price = price;
    }

    public String getCurrency() {
        return this.currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getBonus() {
        return this.bonus;
    }

    /** The name the booster rows use for {@link #getBonus()}: the VIP points the item grants. */
    public int getVipPoints() {
        return this.bonus;
    }

    /**
     * Puts "+ " before the controller's balance formatting of the bonus; a bonus of 500 gives "+ "
     * followed by the formatter's text for 500. For -1 the formatter is not called.
     */
    public String formatBonus(AppMvcController controller) {
        if (this.bonus != -1) {
            return "+ " + controller.getBalanceFormatter().format(this.bonus, false);
        }
        return "-";
    }

    public void setReward(RankTier raceStatus) {
        this.reward = raceStatus;
    }

    public RankTier getReward() {
        return this.reward;
    }

    public String getName() {
        return this.name;
    }

    public Integer getSortOrder() {
        return this.sortOrder;
    }

    /**
     * Fields are compared one by one, with null equal only to null. Price uses Double.equals, so
     * 0.0 and -0.0 differ.
     */
    public boolean equals(Object o) {
        boolean equal = true;
        if (this == o) {
            return true;
        }
        if (!(o instanceof ShopItem)) {
            return false;
        }
        ShopItem other = (ShopItem) o;
        if (this.bonus != other.bonus) {
            return false;
        }
        if (this.id != null) {
            if (!this.id.equals(other.id)) {
                return false;
            }
        } else if (other.id != null) {
            return false;
        }
        if (this.subtitle != null) {
            if (!this.subtitle.equals(other.subtitle)) {
                return false;
            }
        } else if (other.subtitle != null) {
            return false;
        }
        if (this.price != null) {
            if (!this.price.equals(other.price)) {
                return false;
            }
        } else if (other.price != null) {
            return false;
        }
        if (this.currency != null) {
            if (!this.currency.equals(other.currency)) {
                return false;
            }
        } else if (other.currency != null) {
            return false;
        }
        if (this.name != null) {
            if (!this.name.equals(other.name)) {
                return false;
            }
        } else if (other.name != null) {
            return false;
        }
        // Once every other field matches, the sortOrder check alone decides the result.
        if (this.sortOrder != null) {
            return this.sortOrder.equals(other.sortOrder);
        } else {
            return other.sortOrder != null ? false : equal;
        }
    }

    /**
     * Standard 31-multiplier hash over the fields that equals compares, using 0 for each null.
     */
    public int hashCode() {
        int result = this.id != null ? this.id.hashCode() : 0;
        result = 31 * result + (this.subtitle != null ? this.subtitle.hashCode() : 0);
        result = 31 * result + (this.price != null ? this.price.hashCode() : 0);
        result = 31 * result + (this.currency != null ? this.currency.hashCode() : 0);
        result = 31 * result + this.bonus;
        // This step multiplies without adding a field, so reward never affects the hash, just as
        // it never affects equals.
        result = 31 * result;
        result = 31 * result + (this.name != null ? this.name.hashCode() : 0);
        result = 31 * result + (this.sortOrder != null ? this.sortOrder.hashCode() : 0);
        return result;
    }
}
