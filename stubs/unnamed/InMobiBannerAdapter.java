// Stand-in for the FairBid ad mediation SDK's InMobi banner adapter (not served): the members its in-tree banner loader reads.
package unnamed;

import android.widget.FrameLayout;

import com.fyber.fairbid.internal.ContextReference;
import com.inmobi.ads.InMobiBanner;

import java.util.HashMap;
import java.util.Map;

public class InMobiBannerAdapter {
    public final Map<String, String> extras = new HashMap<>();
    private final ContextReference contextReference;

    public InMobiBannerAdapter(ContextReference contextReference) {
        this.contextReference = contextReference;
    }

    public static ContextReference getContextReference(InMobiBannerAdapter adapter) {
        return adapter.contextReference;
    }

    /** One banner request: what the loader builds is kept here. */
    public static class BannerRequest {
        public final InMobiBannerAdapter outer;
        public final long placementId;
        public final Object listenerTag;
        public final Object callbackTag;
        public InMobiBanner banner;
        public FrameLayout container;

        public BannerRequest(InMobiBannerAdapter outer, long placementId, Object listenerTag, Object callbackTag) {
            this.outer = outer;
            this.placementId = placementId;
            this.listenerTag = listenerTag;
            this.callbackTag = callbackTag;
        }
    }

    /** Hears a banner load, with the container the banner sits in. */
    public class BannerListener extends InMobiBanner.BannerAdListener {
        public final Object listenerTag;
        public final FrameLayout container;
        public final Object callbackTag;

        public BannerListener(Object listenerTag, FrameLayout container, Object callbackTag) {
            this.listenerTag = listenerTag;
            this.container = container;
            this.callbackTag = callbackTag;
        }
    }
}
