/*
 * Relays Facebook interstitial callbacks for one cached ad into the mediation layer. Load and
 * error callbacks complete the fetch future, with the ad itself or with a FetchFailure. Click,
 * display and dismiss callbacks are forwarded to the event streams and close listener of the ad's
 * adDisplay. Error and dismiss both destroy the underlying Facebook ad.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

public final class FacebookInterstitialListener implements InterstitialAdListener {
   /**
    * The cached wrapper whose native ad and display streams the callbacks act on.
    */
   public final CachedFacebookInterstitial interstitialAd;
   /**
    * Completed by onAdLoaded or onError; nothing else in this class sets it.
    */
   public final SettableFuture<DisplayableFetchResult> fetchResult;

   public FacebookInterstitialListener(CachedFacebookInterstitial interstitialAd, SettableFuture<DisplayableFetchResult> fetchResult) {
      Checks.checkNotNullParameter(interstitialAd, "interstitialAd");
      Checks.checkNotNullParameter(fetchResult, "fetchResult");
      this.interstitialAd = interstitialAd;
      this.fetchResult = fetchResult;
   }

   @Override
   public void onAdLoaded(Ad ad) {
      Checks.checkNotNullParameter(ad, "ad");
      CachedFacebookInterstitial cachedAd = this.interstitialAd;
      if (cachedAd == null) {
         throw null;
      } else {
         Logger.debug("FacebookCachedInterstitialAd - onLoad() triggered");
         // The success result wraps the cached ad itself.
         this.fetchResult.set(new DisplayableFetchResult(cachedAd));
      }
   }

   @Override
   public void onError(Ad ad, AdError error) {
      Checks.checkNotNullParameter(ad, "ad");
      Checks.checkNotNullParameter(error, "error");
      CachedFacebookInterstitial cachedAd = this.interstitialAd;
      if (cachedAd == null) {
         throw null;
      } else {
         Checks.checkNotNullParameter(error, "error");
         Logger.debug("FacebookCachedInterstitialAd - onError() triggered - " + error.getErrorCode() + " - " + error.getErrorMessage() + '.');
         cachedAd.interstitialAd.destroy();
         // The SDK error is mapped to a mediation failure type, and the SDK message is kept
         // alongside it.
         this.fetchResult.set(new DisplayableFetchResult(new FetchFailure(FacebookNetworkAdapter.toRequestFailure(error), error.getErrorMessage())));
      }
   }

   @Override
   public void onAdClicked(Ad ad) {
      Checks.checkNotNullParameter(ad, "ad");
      CachedFacebookInterstitial cachedAd = this.interstitialAd;
      if (cachedAd == null) {
         throw null;
      } else {
         Logger.debug("FacebookCachedInterstitialAd - onClick() triggered");
         cachedAd.adDisplay.clickEventStream.sendEvent(true);
      }
   }

   @Override
   public void onInterstitialDisplayed(Ad ad) {
      Checks.checkNotNullParameter(ad, "ad");
      CachedFacebookInterstitial cachedAd = this.interstitialAd;
      if (cachedAd == null) {
         throw null;
      } else {
         Logger.debug("FacebookCachedInterstitialAd - onImpression() triggered");
         // This displayed callback is what reports a successful display, since onLoggingImpression
         // sends nothing.
         cachedAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
      }
   }

   @Override
   public void onInterstitialDismissed(Ad ad) {
      Checks.checkNotNullParameter(ad, "ad");
      CachedFacebookInterstitial cachedAd = this.interstitialAd;
      if (cachedAd == null) {
         throw null;
      } else {
         Logger.debug("FacebookCachedInterstitialAd - onClose() triggered");
         // The ad is destroyed before the close signal, so closeListener observers see an ad whose
         // native object is already released.
         cachedAd.interstitialAd.destroy();
         cachedAd.adDisplay.closeListener.set(true);
      }
   }

   @Override
   public void onLoggingImpression(Ad ad) {
      // Only validates the argument; no event is forwarded.
      Checks.checkNotNullParameter(ad, "ad");
   }
}
