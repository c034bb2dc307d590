// Stand-in for the Verizon Media ads SDK (not served): loads interstitials for a placement.
package com.verizon.ads.interstitialplacement;

import android.content.Context;

import com.verizon.ads.RequestMetadata;

public class InterstitialAdFactory {
    /** The adapter implements it without any callback. */
    public interface InterstitialAdFactoryListener {
    }

    public final Context context;
    public final String placementId;
    public final InterstitialAdFactoryListener listener;
    public RequestMetadata requestMetadata;

    public InterstitialAdFactory(Context context, String placementId, InterstitialAdFactoryListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setRequestMetaData(RequestMetadata requestMetadata) {
        this.requestMetadata = requestMetadata;
    }

    public void load(InterstitialAd.InterstitialAdListener adListener) {
    }
}
