package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * The failure and success callbacks both complete loadFuture with a DisplayableFetchResult, so the
 * waiting caller gets a result either way.
 */
public class RewardedLoadCallback implements anp {

    public final a.a.c.e.b.a.q owner;
    public final SettableFuture loadFuture;

    public RewardedLoadCallback(a.a.c.e.b.a.q owner, SettableFuture future) {
        this.owner = owner;
        loadFuture = future;
    }

    @Override
    public void a(amy errorCode) {
        Logger.error("VampAdapter - Failed to load Rewarded Ad from Fyber Marketplace. Error: " + errorCode);
        RequestFailure requestFailure = a.a.c.e.b.a.q.a(owner, errorCode);
        // The failure keeps errorCode.a() alongside the mapped RequestFailure.
        FetchFailure fetchResult = new FetchFailure(requestFailure, errorCode.a());
        loadFuture.set(new DisplayableFetchResult(fetchResult));
    }

    @Override
    public void a(ang rewardedAd) {
        // The loaded ad must be an ann; any other ang throws ClassCastException before the future
        // is set.
        a.a.c.e.b.a.q.d ad = owner.new d((ann) rewardedAd);
        DisplayableFetchResult result = new DisplayableFetchResult(ad);
        loadFuture.set(result);
    }
}
