// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: an interstitial; a show opens and closes it without showing anything.
package unnamed;

import android.content.Context;

public class InterstitialAdInstance extends AdInstance {
    public InterstitialAdInstance(String placementId) {
        super(placementId);
    }

    public void show(Context context, InterstitialListener listener) {
        available = false;
        listener.onShown();
        listener.onClosed();
    }
}
