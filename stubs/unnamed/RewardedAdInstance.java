// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: a rewarded ad; a show opens it, rewards and closes it without showing anything.
package unnamed;

import android.content.Context;

public class RewardedAdInstance extends AdInstance {
    public RewardedAdInstance(String placementId) {
        super(placementId);
    }

    public void show(Context context, RewardedListener listener) {
        available = false;
        listener.onShown();
        listener.onRewarded();
        listener.onClosed();
    }
}
