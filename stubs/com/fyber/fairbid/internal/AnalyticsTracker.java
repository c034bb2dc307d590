// Stand-in for the FairBid ad mediation SDK (not served): the waterfall's analytics, which Waterfall names by simple name (AnalyticsTracker, not the app's tracker of that name).
package com.fyber.fairbid.internal;

import com.fyber.fairbid.mediation.request.MediationRequest;

import unnamed.AnalyticsEvent;
import unnamed.AnalyticsReporter;
import unnamed.WaterfallEntry;

public class AnalyticsTracker {
    private static final AnalyticsTracker DEFAULT = new AnalyticsTracker();

    public final AnalyticsEvent.Factory eventFactory = AnalyticsReporter.getInstance().eventFactory;
    public final AnalyticsEvent.Sender eventQueue = AnalyticsReporter.getInstance().eventSender;

    public static AnalyticsTracker getDefault() {
        return DEFAULT;
    }

    public AnalyticsEvent createEvent(AnalyticsEvent event, WaterfallEntry entry) {
        event.networkInfo = entry.networkModel.toString();
        return event;
    }

    public Object getRequestContext(MediationRequest request) {
        return request == null ? null : request.getAdType() + "/" + request.getPlacementId();
    }

    public void trackFetchFailure(MediationRequest request, WaterfallEntry entry, long latency) {
        AnalyticsEvent event = createEvent(eventFactory.create(2231, 1), entry);
        event.requestContext = getRequestContext(request);
        event.properties.put("latency", latency);
        event.details.put("failure", String.valueOf(entry.fetchResult.getFetchFailure()));
        eventQueue.submit(event);
    }
}
