/*
 * Turns an ad load callback into the value of a future, so a caller waiting on the future learns
 * how the load ended. onFailure sets a DisplayableFetchResult that wraps a failure, and onSuccess
 * sets one that wraps the loaded interstitial in the adapter's own ad type.
 */
package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

import network.fyber.vamp.VampAdapter;

public class InterstitialFetchListener
        implements FetchListener {

    public final VampAdapter request;
    public final SettableFuture future;

    public InterstitialFetchListener(VampAdapter request, SettableFuture future) {
        this.request = request;
        this.future = future;
    }

    @Override
    public void onFailure(LoadFailureReason reason) {
        Logger.error("VampAdapter - Failed to load Interstitial Ad from Fyber Marketplace. Error: " + reason);

        // The failure is converted through the adapter and keeps the reason's error code, so the
        // waiting caller sees both.
        RequestFailure requestFailure = VampAdapter.toRequestFailure(request, reason);
        FetchFailure fetchFailure = new FetchFailure(requestFailure, reason.getErrorCode());
        future.set(new DisplayableFetchResult(fetchFailure));
    }

    @Override
    public void onSuccess(AdInstance ad) {
        // Any ad that is not an InterstitialAdInstance makes this cast throw ClassCastException
        // before the future is set.
        InterstitialAdInstance interstitial = (InterstitialAdInstance) ad;
        VampAdapter.InterstitialAd2 interstitialAd = request.new InterstitialAd2(interstitial);

        DisplayableFetchResult fetchResult = new DisplayableFetchResult(interstitialAd);
        future.set(fetchResult);
    }
}
