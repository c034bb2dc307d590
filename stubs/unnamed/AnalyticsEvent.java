// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** An analytics event of the SDK: its id and what it describes. */
public class AnalyticsEvent {
    public final int id;
    public final int version;
    public final Map<String, Object> properties = new HashMap<>();
    public final Map<String, Object> details = new HashMap<>();
    public Object requestContext;
    public Object placementInfo;
    public Object auctionInfo;
    public Object requestInfo;
    public Object networkInfo;

    public AnalyticsEvent(int id, int version) {
        this.id = id;
        this.version = version;
    }

    /** Makes events. */
    public static class Factory {
        public AnalyticsEvent create(int id, int version) {
            return new AnalyticsEvent(id, version);
        }

        public AnalyticsEvent createEvent(int id, int version) {
            return create(id, version);
        }
    }

    /** Takes the events; there is no analytics server here, so they are kept. */
    public static class Sender {
        public final java.util.List<AnalyticsEvent> sent = new java.util.concurrent.CopyOnWriteArrayList<>();

        public void send(AnalyticsEvent event) {
            sent.add(event);
        }

        public void submit(AnalyticsEvent event) {
            send(event);
        }
    }
}
