// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.http.requests;

public class DefaultUserAgentProvider {
    public final Object sdk;

    public DefaultUserAgentProvider(Object sdk) {
        this.sdk = sdk;
    }

    public String getUserAgent() {
        return System.getProperty("http.agent", "FairBid");
    }
}
