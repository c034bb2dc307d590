// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.fyber.fairbid.sdk.placements.Placement;

import unnamed.InternalBannerOptions;
import unnamed.PayloadEntry;

/** What to fetch from a network. */
public class FetchOptions {
    /** Builder: a = network, c = ad type, b = placement, e = instance id, f = programmatic ad, g = from the auction, h = marketplace payload, i = banner options. */
    public static class a_2 {
        public String a;
        public Placement b;
        public Constants.AdType c;
        public String e;
        public PMNAd f;
        public boolean g;
        public PayloadEntry h;
        public InternalBannerOptions i;
    }

    private final a_2 o;

    public FetchOptions(a_2 builder) {
        this.o = builder;
    }

    public static a_2 builder(String network, Constants.AdType adType) {
        a_2 b = new a_2();
        b.a = network;
        b.c = adType;
        return b;
    }

    public Constants.AdType getAdType() {
        return o.c;
    }

    public String getNetworkInstanceId() {
        return o.e;
    }

    public Placement getPlacement() {
        return o.b;
    }

    public PMNAd getPMNAd() {
        return o.f;
    }

    public PayloadEntry getVampAuctionResponse() {
        return o.h;
    }

    public InternalBannerOptions getInternalBannerOptions() {
        return o.i;
    }

    @Override
    public String toString() {
        return o.a + "/" + o.c + "/" + o.e;
    }
}
