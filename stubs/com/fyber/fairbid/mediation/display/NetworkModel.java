// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.display;

import com.fyber.fairbid.internal.Constants;

import java.util.List;
import java.util.Map;

import unnamed.ExtrasParser;
import unnamed.ResultFilter;

/** One network entry of an ad unit's waterfall. */
public class NetworkModel {
    /** How the network takes part. */
    public enum a_2 { TRADITIONAL_MEDIATION, PROGRAMMATIC_MEDIATION, FYBER_MARKET_PLACE }

    /** Network canonical name. */
    public final String a;
    /** Network id in the configuration. */
    public final int b;
    public final a_2 c;
    /** The instance data. */
    public final Map<String, Object> d;
    /** Frequency limits. */
    public final List<ResultFilter> e;
    public final ExtrasParser f;
    /** Ad type. */
    public final Constants.AdType g;
    /** Ad unit id. */
    public final int h;
    /** Pricing value. */
    public final double i;
    private final String placementId;

    public NetworkModel(String name, int id, Constants.AdType adType, a_2 type, int adUnitId, String placementId,
                        List<ResultFilter> filters, Map<String, Object> instanceData, double pricingValue, ExtrasParser extras) {
        this.a = name;
        this.b = id;
        this.g = adType;
        this.c = type;
        this.h = adUnitId;
        this.placementId = placementId;
        this.e = filters;
        this.d = instanceData;
        this.i = pricingValue;
        this.f = extras;
    }

    public String getPlacementId() {
        return placementId;
    }

    /** The fetch timeout of this network, in seconds. */
    public Integer a() {
        return f.getInt2("network_timeout", 10);
    }

    /** Whether the network bids programmatically. */
    public boolean b() {
        return c == a_2.PROGRAMMATIC_MEDIATION;
    }

    @Override
    public String toString() {
        return a + "[" + placementId + "]";
    }
}
