// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;

/** A fetch result that, on success, holds the ad to show. */
public class DisplayableFetchResult extends FetchResult {
    public final CachedAd cachedAd;

    public DisplayableFetchResult(CachedAd cachedAd) {
        this.cachedAd = cachedAd;
    }

    public DisplayableFetchResult(FetchFailure fetchFailure) {
        super(fetchFailure);
        this.cachedAd = null;
    }
}
