// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.banner;

import android.view.View;

/** A banner a network has loaded. */
public interface BannerWrapper {
    /** Told when the banner's size changes. */
    interface OnSizeChangeListener {
        void onSizeChange(int width, int height);
    }

    boolean destroyBanner(boolean fromUser);

    int getAdHeight();

    int getAdWidth();

    View getRealBannerView();

    boolean isUsingFullWidth();

    void setSizeChangeListener(OnSizeChangeListener listener);

    boolean canRefresh();
}
