// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.pmn;

import java.util.Map;

public class ProgrammaticNetworkInfo {
    public final String network;
    public final String appId;
    public final String placementId;
    public final String token;
    public final Map<String, Object> extras;

    public ProgrammaticNetworkInfo(String network, String appId, String placementId, String token, Map<String, Object> extras) {
        this.network = network;
        this.appId = appId;
        this.placementId = placementId;
        this.token = token;
        this.extras = extras;
    }
}
