/*
 * Ordered rank tiers from NONE to BLACK, each with a display label. Declaration order is the
 * ranking, so index, comparison and stepping all use ordinal, and reordering the constants changes
 * every result.
 */
package unnamed;

public enum RankTier {

    NONE("None"),

    BRONZE("Bronze"),

    SILVER("Silver"),

    GOLD("Gold"),

    PLATINUM("Platinum"),

    RUBY("Ruby"),

    DIAMOND("Diamond"),

    BLACK("Black");

    private final String label;


    RankTier(String label) {
        this.label = label;
    }


    /**
     * Matches case-insensitively against the label, so "gold" gives GOLD; a null or unknown name
     * gives null.
     */
    public static RankTier fromName(String name) {
        if (name != null) {
            for (final RankTier t : values()) {
                if (name.equalsIgnoreCase(t.toString())) {
                    return t;
                }
            }
        }
        return null;
    }


    /**
     * Indices past BLACK, such as 8, give null.
     */
    public static RankTier fromIndex(int index) {
        if (index < values().length) {
            return values()[index];
        }
        return null;
    }


    public int getIndex() {
        return ordinal();
    }


    /**
     * Compares by strictly greater ordinal; a null tier gives false here and in isBelow.
     */
    public boolean isAbove(RankTier rankTier) {
        boolean higherRank = false;
        if (rankTier != null) {
            higherRank = ordinal() > rankTier.ordinal();
        }
        return higherRank;
    }


    public boolean isBelow(RankTier rankTier) {
        boolean higherRank = false;
        if (rankTier != null) {
            higherRank = ordinal() < rankTier.ordinal();
        }
        return higherRank;
    }


    /**
     * Clamped at both ends: BLACK.next() stays BLACK and NONE.previous() stays NONE.
     */
    public RankTier next() {
        return this != BLACK ? fromIndex(ordinal() + 1) : BLACK;
    }


    public RankTier previous() {
        return this != NONE ? fromIndex(ordinal() - 1) : NONE;
    }


    /**
     * Returns the label, which fromName also matches against.
     */
    @Override
    public String toString() {
        return label;
    }
}
