// Stand-in for the InMobi ads SDK (not served): an interstitial that loads at once and shows nothing.
package com.inmobi.ads;

import android.content.Context;

import java.util.Map;

public class InMobiInterstitial {
    /** Interstitial callbacks; a listener overrides those it uses. */
    public abstract static class InterstitialAdListener {
        public void onAdLoadSucceeded(InMobiInterstitial ad) {
        }
    }

    public final long placementId;
    private InterstitialAdListener listener;
    private Map<String, String> extras;
    private boolean ready;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        ready = true;
        if (listener != null) {
            listener.onAdLoadSucceeded(this);
        }
    }

    public boolean isReady() {
        return ready;
    }
}
