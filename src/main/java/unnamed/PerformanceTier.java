/*
 * Device speed tiers ordered slowest first; isAtLeast compares them by declaration order.
 */
package unnamed;

public enum PerformanceTier {
    VerySlow,
    Slow,
    Normal;

    public boolean isAtLeast(PerformanceTier tier) { return ordinal() >= tier.ordinal(); }
}
