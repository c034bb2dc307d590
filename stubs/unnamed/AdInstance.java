// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: a loaded ad, there until shown.
package unnamed;

public abstract class AdInstance {
    public final String placementId;
    protected boolean available = true;

    protected AdInstance(String placementId) {
        this.placementId = placementId;
    }

    public boolean isAvailable() {
        return available;
    }
}
