// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.pmn;

/** What a bidding network sends with the auction: a = its app id, b = its session token. */
public class ProgrammaticSessionInfo {
    public final String a;
    public final String b;

    public ProgrammaticSessionInfo(String appId, String token) {
        this.a = appId;
        this.b = token;
    }
}
