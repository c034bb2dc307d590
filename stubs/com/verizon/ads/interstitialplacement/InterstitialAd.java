// Stand-in for the Verizon Media ads SDK (not served): an interstitial that shows nothing.
package com.verizon.ads.interstitialplacement;

import android.content.Context;

public class InterstitialAd {
    /** The adapter implements it without any callback. */
    public interface InterstitialAdListener {
    }

    public void show(Context context) {
    }
}
