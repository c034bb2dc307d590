// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: what a shown rewarded ad reports.
package unnamed;

public interface RewardedListener extends InterstitialListener {
    void onRewarded();
}
