/*
 * Relays the ad SDK's banner callbacks: a load or an error completes the fetch future the
 * constructor received, while clicks, impressions and errors are pushed as events onto the cached
 * banner's display streams.
 */
package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * Forwards Facebook banner ad callbacks to the cached banner ad and its fetch result.
 */
public final class FacebookBannerAdListener implements AdListener {
	public final FacebookCachedBannerAd bannerAd;
	public final SettableFuture<DisplayableFetchResult> fetchResult;

	@Override
	public void onAdClicked(Ad ad) {
		Logger.debug("FacebookCachedBannerAd - onClick() triggered");
		this.bannerAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
	}

	@Override
	public void onAdLoaded(Ad ad) {
		Logger.debug("FacebookCachedBannerAd - onLoad() triggered");
		// Success wraps the cached banner itself, so the fetch consumer receives the object whose
		// display streams this listener feeds.
		this.fetchResult.set(new DisplayableFetchResult(this.bannerAd));
	}

	@Override
	public void onError(Ad ad, AdError adError) {
		Logger.debug("FacebookCachedBannerAd - onError() triggered - " + adError.getErrorCode() + " - "
				+ adError.getErrorMessage() + ".");
		// The display error and the fetch failure are both built from the same SDK error, mapped
		// through the adapter's request-failure conversion.
		DisplayResult result = new DisplayResult(new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
				adError.getErrorMessage(), FacebookNetworkAdapter.toRequestFailure(adError)));
		this.bannerAd.adDisplay.displayEventStream.sendEvent(result);
		// The underlying banner is destroyed after the error event is sent and before the future
		// is completed with a FetchFailure.
		this.bannerAd.bannerAd.destroy();
		this.fetchResult.set(new DisplayableFetchResult(new FetchFailure(FacebookNetworkAdapter.toRequestFailure(adError), adError.getErrorMessage())));
	}

	@Override
	public void onLoggingImpression(Ad ad) {
		Logger.debug("FacebookCachedBannerAd - onImpression() triggered");
		// An impression is what reports a successful display; loading alone only resolves the
		// fetch.
		this.bannerAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
	}

	public FacebookBannerAdListener(FacebookCachedBannerAd bannerAd, SettableFuture<DisplayableFetchResult> fetchResult) {
		this.bannerAd = bannerAd;
		this.fetchResult = fetchResult;
	}
}
