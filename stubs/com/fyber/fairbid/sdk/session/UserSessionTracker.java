// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.sdk.session;

/** Counts the auctions of the user's session. */
public class UserSessionTracker {
    public int auctions;

    public synchronized void trackAuction() {
        auctions++;
    }
}
