// Stand-in for a class of the FairBid ad mediation SDK (not served) that its in-tree AutoRequestManager names: the auto-request events.
package unnamed;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.request.MediationRequest;

public final class AutoRequestEvents {
    /** An event about an auto-requested placement. */
    public abstract static class AutoRequestEvent {
        public final Constants.AdType adType;

        protected AutoRequestEvent(Constants.AdType adType) {
            this.adType = adType;
        }

        public abstract int getEventType();
    }

    /** The request an auto-requested ad came from. */
    public static class Request {
        public final MediationRequest mediationRequest;

        public Request(MediationRequest mediationRequest) {
            this.mediationRequest = mediationRequest;
        }
    }

    /** An auto-requested ad being shown (event type 1). */
    public static class AutoRequestItem extends AutoRequestEvent {
        public final Request request;
        public final AdDisplay adDisplay;

        public AutoRequestItem(Request request, AdDisplay adDisplay) {
            super(request.mediationRequest.getAdType());
            this.request = request;
            this.adDisplay = adDisplay;
        }

        @Override
        public int getEventType() {
            return 1;
        }
    }
}
