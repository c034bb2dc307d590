/*
 * Holds a loaded banner view and its display tracker, both passed to checkParameterNotNull at
 * construction. show wraps the banner, sends a DisplayResult on the tracker's display event stream
 * and returns that same tracker.
 */
package unnamed;

import com.facebook.ads.AdView;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

public final class FacebookCachedBannerAd extends CachedAdBase {

    public final AdView bannerAd;
    public final AdDisplay adDisplay;

    public FacebookCachedBannerAd(AdView bannerAd,
                                  AdDisplay adDisplay) {
        super();
        Checks.checkParameterNotNull(bannerAd, "bannerAd");
        Checks.checkParameterNotNull(adDisplay, "adDisplay");

        this.bannerAd = bannerAd;
        this.adDisplay = adDisplay;
    }

    @Override
    public final AdDisplay show(MediationRequest mediationRequest) {
        Checks.checkParameterNotNull(mediationRequest, "mediationRequest");

        Logger.debug("FacebookCachedBannerAd - onShow() called");

        FacebookBannerWrapper bannerWrapper = new FacebookBannerWrapper(bannerAd);
        DisplayResult displayResult = new DisplayResult(bannerWrapper);
        adDisplay.displayEventStream.sendEvent(displayResult);
        return adDisplay;
    }

    // Bit 2 of the mask requests a freshly built default AdDisplay.
    public FacebookCachedBannerAd(AdView bannerAd, AdDisplay adDisplay, int defaults) {
        // With defaults 2 or 3 the given adDisplay is replaced by a new one from a default
        // builder; with 0 or 1 it is kept.
        this(bannerAd, (defaults & 2) != 0 ? AdDisplay.newBuilder().build() : adDisplay);
    }

    @Override
    public boolean isAvailable() {
        // Always true, whatever state the banner is in.
        return true;
    }

}
