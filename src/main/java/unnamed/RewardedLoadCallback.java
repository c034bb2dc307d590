/*
 * Completes a settable future with the outcome of a rewarded ad load. A failure is logged and
 * converted through VampAdapter.toRequestFailure into a FetchFailure that also carries the
 * reason's numeric code, then wrapped in a DisplayableFetchResult. A success wraps the loaded
 * instance in the owner's inner RewardedAd class. Each callback sets the future once.
 */
package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

import network.fyber.vamp.VampAdapter;

public class RewardedLoadCallback implements RewardedFetchListener {

    /**
     * The owner is needed both to map failures and as the enclosing instance of RewardedAd.
     */
    public final VampAdapter owner;
    public final SettableFuture loadFuture;

    public RewardedLoadCallback(VampAdapter owner, SettableFuture future) {
        this.owner = owner;
        loadFuture = future;
    }

    @Override
    public void onFailure(LoadFailureReason errorCode) {
        Logger.error("VampAdapter - Failed to load Rewarded Ad from Fyber Marketplace. Error: " + errorCode);
        RequestFailure requestFailure = VampAdapter.toRequestFailure(owner, errorCode);
        FetchFailure fetchResult = new FetchFailure(requestFailure, errorCode.getErrorCode());
        loadFuture.set(new DisplayableFetchResult(fetchResult));
    }

    @Override
    public void onSuccess(AdInstance rewardedAd) {
        // The loaded ad must be a RewardedAdInstance; any other AdInstance throws ClassCastException before the future
        // is set.
        VampAdapter.RewardedAd ad = owner.new RewardedAd((RewardedAdInstance) rewardedAd);
        DisplayableFetchResult result = new DisplayableFetchResult(ad);
        loadFuture.set(result);
    }
}
