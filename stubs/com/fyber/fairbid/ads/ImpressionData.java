// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.ads;

/** What is known of a shown ad: the network that filled it. */
public class ImpressionData {
    public final String demandSource;

    public ImpressionData(String demandSource) {
        this.demandSource = demandSource;
    }
}
