// Stand-in for the InMobi ads SDK (not served): a banner view that loads at once and shows nothing.
package com.inmobi.ads;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import java.util.Map;

public class InMobiBanner extends FrameLayout {
    /** Banner callbacks; a listener overrides those it uses. */
    public abstract static class BannerAdListener {
        public void onAdLoadSucceeded(InMobiBanner ad) {
        }
    }

    public final long placementId;
    private BannerAdListener listener;
    private Map<String, String> extras;
    private boolean autoRefresh = true;

    public InMobiBanner(Activity activity, long placementId) {
        super(activity);
        this.placementId = placementId;
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void setEnableAutoRefresh(boolean enabled) {
        autoRefresh = enabled;
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        if (listener != null) {
            listener.onAdLoadSucceeded(this);
        }
    }
}
