// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation;

import java.util.Locale;

public enum Network {
    APPLOVIN, CHARTBOOST, FACEBOOK, FYBERMARKETPLACE, INMOBI, IRONSOURCE, TAPJOY, UNITYADS, VERIZON, VUNGLE;

    public String getCanonicalName() {
        return name().toLowerCase(Locale.ENGLISH);
    }
}
