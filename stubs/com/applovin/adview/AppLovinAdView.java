// Stand-in for the AppLovin SDK (not served): a banner view that loads at once and shows nothing.
package com.applovin.adview;

import android.app.Activity;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private final String zoneId;
    private AppLovinAdLoadListener loadListener;
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Activity activity) {
        this(sdk, size, null, activity);
    }

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, String zoneId, Activity activity) {
        super(activity);
        this.zoneId = zoneId;
    }

    public void setAdLoadListener(AppLovinAdLoadListener listener) {
        loadListener = listener;
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Both callbacks run before this returns, and failedToReceiveAd is never called; the AppLovin
     * SDK reports a load later, after a network request that can fail.
     */
    public void loadNextAd() {
        AppLovinAd ad = new AppLovinAd(zoneId);
        if (loadListener != null) {
            loadListener.adReceived(ad);
        }
        if (displayListener != null) {
            displayListener.adDisplayed(ad);
        }
    }

    public void destroy() {
        removeAllViews();
    }
}
