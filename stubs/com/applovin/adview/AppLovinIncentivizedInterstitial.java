// Stand-in for the AppLovin SDK (not served): a rewarded ad of a zone; a show plays it through (verified, watched) without showing anything.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Collections;

public class AppLovinIncentivizedInterstitial {
    private final String zoneId;
    private AppLovinAd loaded;

    private AppLovinIncentivizedInterstitial(String zoneId) {
        this.zoneId = zoneId;
    }

    public static AppLovinIncentivizedInterstitial create(String zoneId, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zoneId);
    }

    public void preload(AppLovinAdLoadListener listener) {
        loaded = new AppLovinAd(zoneId);
        listener.adReceived(loaded);
    }

    public boolean isAdReadyToDisplay() {
        return loaded != null;
    }

    /**
     * Every callback runs synchronously in this order before show returns, and no listener is
     * null-checked; in the AppLovin SDK they come later, as the user watches and closes the ad.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
                     AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd ad = loaded;
        loaded = null;
        displayListener.adDisplayed(ad);
        playbackListener.videoPlaybackBegan(ad);
        rewardListener.userRewardVerified(ad, Collections.emptyMap());
        playbackListener.videoPlaybackEnded(ad, 100, true);
        displayListener.adHidden(ad);
    }
}
