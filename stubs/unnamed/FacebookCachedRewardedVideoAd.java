// Stand-in for a class of the FairBid ad mediation SDK (not served) that its in-tree Facebook adapter names: a loaded Facebook rewarded video and its display.
package unnamed;

import com.facebook.ads.RewardedVideoAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.request.MediationRequest;

public final class FacebookCachedRewardedVideoAd implements CachedAd {
    public final RewardedVideoAd ad;
    public final AdDisplay adDisplay;

    /** Bit 2 of defaults builds a fresh display in place of the given one (as CachedFacebookInterstitial). */
    public FacebookCachedRewardedVideoAd(RewardedVideoAd ad, AdDisplay adDisplay, int defaults) {
        this.ad = ad;
        this.adDisplay = (defaults & 2) != 0 ? AdDisplay.newBuilder().build() : adDisplay;
    }

    @Override
    public boolean isAvailable() {
        return ad.isAdLoaded();
    }

    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        if (!ad.isAdLoaded()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        } else {
            ad.show();
        }
        return adDisplay;
    }
}
