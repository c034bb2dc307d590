// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: a 320x50 banner that attaches to a view and shows nothing.
package unnamed;

import android.view.ViewGroup;

public class BannerAdInstance extends AdInstance {
    private ViewGroup container;

    public BannerAdInstance(String placementId) {
        super(placementId);
    }

    public int getWidth() {
        return 320;
    }

    public int getHeight() {
        return 50;
    }

    public boolean isRefreshable() {
        return true;
    }

    public void attach(ViewGroup container, BannerListener listener) {
        this.container = container;
        listener.onShown();
    }

    public void destroy() {
        if (container != null) {
            container.removeAllViews();
            container = null;
        }
        available = false;
    }
}
