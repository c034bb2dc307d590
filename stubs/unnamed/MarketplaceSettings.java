// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: its settings, one instance.
package unnamed;

public final class MarketplaceSettings {
    public static final class Holder {
        public static final MarketplaceSettings INSTANCE = new MarketplaceSettings();
    }
}
