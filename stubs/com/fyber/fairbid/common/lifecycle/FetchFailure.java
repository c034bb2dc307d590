// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

public class FetchFailure {
    /** The kind of failure. */
    public final RequestFailure a;
    /** Its message. */
    public final String b;

    public FetchFailure(RequestFailure requestFailure, String message) {
        this.a = requestFailure;
        this.b = message;
    }

    @Override
    public String toString() {
        return a + ": " + b;
    }
}
