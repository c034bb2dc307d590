// Stand-in for a class of the FairBid ad mediation SDK (not served) that its in-tree Facebook adapter names: a Facebook banner view as a BannerWrapper.
package unnamed;

import android.view.View;

import com.facebook.ads.AdView;
import com.fyber.fairbid.common.banner.BannerWrapper;

public final class FacebookBannerWrapper implements BannerWrapper {
    public final AdView adView;

    public FacebookBannerWrapper(AdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean destroyBanner(boolean isDestroyProcess) {
        adView.destroy();
        return true;
    }

    @Override
    public int getAdHeight() {
        return Math.round(adView.adSize.height * adView.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getAdWidth() {
        return -1;
    }

    @Override
    public View getRealBannerView() {
        return adView;
    }

    @Override
    public boolean canRefresh() {
        return true;
    }

    @Override
    public boolean isUsingFullWidth() {
        return true;
    }

    @Override
    public void setSizeChangeListener(OnSizeChangeListener listener) {
    }
}
