// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.abstr;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.mediation.request.MediationRequest;

/** A fetched ad that a network holds ready to show. */
public interface CachedAd {
    AdDisplay show(MediationRequest request);

    boolean isAvailable();
}
