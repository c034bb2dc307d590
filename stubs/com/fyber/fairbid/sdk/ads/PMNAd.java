// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.sdk.ads;

import org.json.JSONException;
import org.json.JSONObject;

/** A programmatic ad won in the auction: the network, its markup and price. */
public class PMNAd {
    private final String pmnId;
    private final String markup;
    public final double pricingValue;

    public PMNAd(String pmnId, String markup, double pricingValue) {
        this.pmnId = pmnId;
        this.markup = markup;
        this.pricingValue = pricingValue;
    }

    public static PMNAd fromPmnDataResponse(String markup, JSONObject pmnData, double pricingValue) throws JSONException {
        return new PMNAd(pmnData.getString("id"), markup, pricingValue);
    }

    public String getPmnId() {
        return pmnId;
    }

    public String getMarkup() {
        return markup;
    }
}
