// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: what a shown interstitial reports.
package unnamed;

public interface InterstitialListener {
    void onShown();

    void onShowError(ShowError error);

    void onClicked();

    void onClosed();
}
