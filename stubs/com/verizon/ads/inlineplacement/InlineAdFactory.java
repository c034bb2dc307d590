// Stand-in for the Verizon Media ads SDK (not served): loads banners for a placement.
package com.verizon.ads.inlineplacement;

import android.content.Context;

import com.verizon.ads.RequestMetadata;

import java.util.List;

public class InlineAdFactory {
    /** The adapter implements it without any callback. */
    public interface InlineAdFactoryListener {
    }

    public final Context context;
    public final String placementId;
    public final List<AdSize> adSizes;
    public final InlineAdFactoryListener listener;
    public RequestMetadata requestMetadata;

    public InlineAdFactory(Context context, String placementId, List<AdSize> adSizes, InlineAdFactoryListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.adSizes = adSizes;
        this.listener = listener;
    }

    public void setRequestMetaData(RequestMetadata requestMetadata) {
        this.requestMetadata = requestMetadata;
    }

    public void load(InlineAdView.InlineAdListener adListener) {
    }
}
