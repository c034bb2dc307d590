/*
 * Adapts an EventStream to the EventStream.c callback by passing every received event to
 * sendEvent.
 */
package unnamed;

import com.fyber.fairbid.common.lifecycle.EventStream;

public final class EventForwarder implements EventStream.c {
    public final EventStream eventStream;

    public EventForwarder(EventStream eventStream) {
        this.eventStream = eventStream;
    }

    @Override
    public void onEvent(Object event) {
        this.eventStream.sendEvent(event);
    }
}
