/*
 * Product categories whose toString returns the label, such as "timedCoinpacks". This enum has no
 * reverse lookup.
 */
package unnamed;

public enum ProductType {
    COINPACKS("coinpacks"),
    TIMED_COINPACKS("timedCoinpacks"),
    TIME_BOOSTERS("timeBoosters"),
    XP_BOOSTERS("xpBoosters");

    public String toString() {
        return this.label;
    }

    private ProductType(String label) {
        this.label = label;
    }

    private String label;
}
