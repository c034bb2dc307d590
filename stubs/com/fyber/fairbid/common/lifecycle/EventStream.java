// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.lifecycle;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

/** A stream of events; c holds the first event sent. */
public class EventStream<T> {
    /** Listener of the events of a stream. */
    public interface c<T> {
        void onEvent(T event);
    }

    public final SettableFuture<T> c = SettableFuture.create();
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();

    public static <T> EventStream<T> create() {
        return new EventStream<>();
    }

    public void addListener(c<T> listener, Executor executor) {
        listeners.add(new Object[]{listener, executor});
    }

    @SuppressWarnings("unchecked")
    public void sendEvent(T event) {
        c.set(event);
        for (Object[] l : listeners) {
            ((Executor) l[1]).execute(() -> ((c<T>) l[0]).onEvent(event));
        }
    }
}
