// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

/** The SDK's analytics: events about audits, auctions and fetches. */
public class AnalyticsReporter {
    private static final AnalyticsReporter INSTANCE = new AnalyticsReporter();

    public final AnalyticsEvent.Factory eventFactory = new AnalyticsEvent.Factory();
    public final AnalyticsEvent.Sender eventSender = new AnalyticsEvent.Sender();
    public boolean started;

    public static AnalyticsReporter getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public AnalyticsEvent withNetworkInfo(AnalyticsEvent event, NetworkModel model, WaterfallAuditResult result) {
        event.networkInfo = describeNetwork(model);
        if (result != null) {
            event.placementInfo = getPlacementInfo(result.b);
        }
        return event;
    }

    public AnalyticsEvent withWaterfallResult(AnalyticsEvent event, WaterfallAuditResult result) {
        event.placementInfo = getPlacementInfo(result.b);
        if (result.e != null) {
            event.networkInfo = describeNetwork(result.e.getNetworkModel());
        }
        return event;
    }

    public Object getPlacementInfo(MediationRequest request) {
        return describeRequest(request);
    }

    public Object describeRequest(MediationRequest request) {
        return request == null ? null : request.getAdType() + "/" + request.getPlacementId();
    }

    public Object describeNetwork(NetworkModel model) {
        return model == null ? null : model.toString();
    }

    private void report(int id, WaterfallAuditResult result, String message) {
        AnalyticsEvent event = result != null ? withWaterfallResult(eventFactory.create(id, 1), result) : eventFactory.create(id, 1);
        event.details.put("message", message);
        eventSender.send(event);
    }

    public void trackWaterfall(Constants.AdType adType, int placementId, WaterfallAuditResult result) {
        AnalyticsEvent event = eventFactory.create(2300, 1);
        event.details.put("placement", adType + "/" + placementId);
        event.details.put("fill", result != null && result.d());
        eventSender.send(event);
    }

    public void reportAuctionTimeout(WaterfallAuditResult result) {
        report(2251, result, "Auction timeout");
    }

    public void reportMarketplaceError(WaterfallAuditResult result, String message) {
        report(2271, result, message);
    }

    public void reportProgrammaticError(WaterfallAuditResult result, String message) {
        report(2261, result, message);
    }

    public void reportRequestFailure(Object responseHandler, WaterfallAuditResult result) {
        report(2250, result, "Request failure");
    }

    public void reportMarketplaceFetchFailure(WaterfallAuditResult result, long latency, String message) {
        report(2274, result, message);
    }

    public void reportProgrammaticFetchFailure(NetworkModel model, WaterfallAuditResult result, long latency, String message) {
        AnalyticsEvent event = withNetworkInfo(eventFactory.create(2264, 1), model, result);
        event.properties.put("latency", latency);
        event.details.put("message", message);
        eventSender.send(event);
    }
}
