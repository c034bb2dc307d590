// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.ArrayList;
import java.util.List;

/** The outcome of a placement's audit: a = placement, b = request, e = the winner, h = request time. */
public class WaterfallAuditResult {
    public final Placement a;
    public final MediationRequest b;
    public final List<NetworkResult> results = new ArrayList<>();
    public NetworkResult e;
    public long h;

    public WaterfallAuditResult(Placement placement, MediationRequest request) {
        this.a = placement;
        this.b = request;
    }

    /** All network results of the audit. */
    public List<NetworkResult> b() {
        return results;
    }

    /** Whether the audit has a fill. */
    public boolean d() {
        return e != null;
    }
}
