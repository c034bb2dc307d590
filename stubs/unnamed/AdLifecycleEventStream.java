// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.EventStream;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

/** What happens to the ads: availability of placements, displays. */
public class AdLifecycleEventStream {
    public final EventStream<Object> eventStream = EventStream.create();

    /** A placement shown (adDisplay) or not (result). */
    public static class DisplayEvent {
        public final Constants.AdType adType;
        public final int placementId;
        public final DisplayResult result;
        public final AdDisplay adDisplay;
        public final String demandSource;

        public DisplayEvent(Constants.AdType adType, int placementId, DisplayResult result) {
            this.adType = adType;
            this.placementId = placementId;
            this.result = result;
            this.adDisplay = null;
            this.demandSource = null;
        }

        public DisplayEvent(WaterfallAuditResult auditResult, AdDisplay adDisplay) {
            this.adType = auditResult.a.getAdType();
            this.placementId = auditResult.a.getId();
            this.result = null;
            this.adDisplay = adDisplay;
            this.demandSource = auditResult.e != null ? auditResult.e.demandSource : null;
        }
    }

    /** A placement has a fill, or none. */
    public static class AvailabilityEvent {
        public final Constants.AdType adType;
        public final int placementId;
        public final boolean available;

        public AvailabilityEvent(Constants.AdType adType, int placementId, boolean available) {
            this.adType = adType;
            this.placementId = placementId;
            this.available = available;
        }
    }
}
