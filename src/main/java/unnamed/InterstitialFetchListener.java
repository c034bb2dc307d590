package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * Both callbacks complete the same future with a DisplayableFetchResult, so the waiting side
 * always receives either an ad or a failure.
 */
public class InterstitialFetchListener
        implements FetchListener {

    public final a.a.c.e.b.a.q request;
    public final SettableFuture future;

    public InterstitialFetchListener(a.a.c.e.b.a.q request, SettableFuture future) {
        this.request = request;
        this.future = future;
    }

    @Override
    public void onFailure(LoadFailureReason reason) {
        Logger.error("VampAdapter - Failed to load Interstitial Ad from Fyber Marketplace. Error: " + reason);

        RequestFailure requestFailure = a.a.c.e.b.a.q.a(request, reason);
        // The failure keeps the reason's own error code next to the converted request failure.
        FetchFailure fetchFailure = new FetchFailure(requestFailure, reason.getErrorCode());
        future.set(new DisplayableFetchResult(fetchFailure));
    }

    @Override
    public void onSuccess(AdInstance ad) {
        // The ad must be an InterstitialAdInstance; any other type throws ClassCastException here.
        InterstitialAdInstance interstitial = (InterstitialAdInstance) ad;
        a.a.c.e.b.a.q.c interstitialAd = request.new c(interstitial);

        DisplayableFetchResult fetchResult = new DisplayableFetchResult(interstitialAd);
        future.set(fetchResult);
    }
}
