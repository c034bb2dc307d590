// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.ads.RequestFailure;

public class FetchResult {
    public static final FetchResult ADAPTER_NOT_ON_BOARD = new FetchResult(RequestFailure.CONFIGURATION_ERROR, "Adapter not on board");
    public static final FetchResult CAPPED = new FetchResult(RequestFailure.SKIPPED, "Capped");
    public static final FetchResult NO_FILL = new FetchResult(RequestFailure.NO_FILL, "No fill");
    public static final FetchResult TIMEOUT = new FetchResult(RequestFailure.TIMEOUT, "Timeout");

    private final FetchFailure fetchFailure;

    /** A successful result. */
    protected FetchResult() {
        this.fetchFailure = null;
    }

    public FetchResult(FetchFailure fetchFailure) {
        this.fetchFailure = fetchFailure;
    }

    public FetchResult(RequestFailure requestFailure, String message) {
        this(new FetchFailure(requestFailure, message));
    }

    public boolean isSuccess() {
        return fetchFailure == null;
    }

    public FetchFailure getFetchFailure() {
        return fetchFailure;
    }

    @Override
    public String toString() {
        return isSuccess() ? "success" : fetchFailure.toString();
    }
}
