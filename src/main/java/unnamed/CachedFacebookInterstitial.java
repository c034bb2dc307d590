/*
 * Adapts an ads SDK InterstitialAd to the mediation layer's cached-ad contract. Availability
 * follows the ad's loaded state, and show() either displays the ad or, when it is not loaded,
 * pushes NOT_READY onto the AdDisplay event stream. Either way the same AdDisplay is returned, so
 * the caller follows the outcome through its events rather than through a return value.
 */
package unnamed;

import com.facebook.ads.InterstitialAd;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.request.MediationRequest;

public final class CachedFacebookInterstitial extends CachedAdBase {
    public final InterstitialAd interstitialAd;
    public final AdDisplay adDisplay;

    public CachedFacebookInterstitial(InterstitialAd interstitialAd, AdDisplay adDisplay) {
        Checks.checkParameterNotNull(interstitialAd, "interstitialAd");
        Checks.checkParameterNotNull(adDisplay, "adDisplay");
        this.interstitialAd = interstitialAd;
        this.adDisplay = adDisplay;
    }

    @Override
    public boolean isAvailable() {
        return interstitialAd.isAdLoaded();
    }

    /**
     * The request is only null-checked; nothing else in it affects how the ad is shown.
     */
    @Override
    public AdDisplay show(MediationRequest mediationRequest) {
        Checks.checkParameterNotNull(mediationRequest, "mediationRequest");
        Logger.debug("FacebookCachedInterstitialAd - show() called");
        final AdDisplay adDisplay = this.adDisplay;
        if (!interstitialAd.isAdLoaded()) {
            adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
        }
        else {
            interstitialAd.show();
        }
        return adDisplay;
    }

    // bit 2 of defaults selects a freshly built AdDisplay instead of the given one
    public CachedFacebookInterstitial(InterstitialAd interstitialAd, AdDisplay adDisplay, int defaults) {
        this(interstitialAd, (defaults & 2) != 0 ? createDefaultDisplay() : adDisplay);
    }

    /**
     * Builds an AdDisplay with builder defaults, used by the constructor's bit-2 case.
     */
    private static AdDisplay createDefaultDisplay() {
        AdDisplay display = AdDisplay.newBuilder().build();
        Checks.checkExpressionNotNull(display, "AdDisplay.newBuilder().build()");
        return display;
    }
}
