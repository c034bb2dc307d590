// Stand-in for the Verizon Media ads SDK (not served): a banner view that shows nothing.
package com.verizon.ads.inlineplacement;

import android.content.Context;
import android.widget.FrameLayout;

public class InlineAdView extends FrameLayout {
    /** The adapter implements it without any callback. */
    public interface InlineAdListener {
    }

    public InlineAdView(Context context) {
        super(context);
    }

    public void destroy() {
        removeAllViews();
    }
}
