// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: what an attached banner reports.
package unnamed;

public interface BannerListener {
    void onShown();

    void onSizeChanged(int width, int height);

    void onClicked();
}
