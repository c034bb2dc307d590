// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.concurrency;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PauseSignal {
    /** Listener: a() when the signal resumes, b() when it pauses. */
    public interface a_2 {
        void a(PauseSignal pauseSignal);

        void b(PauseSignal pauseSignal);
    }

    public final String name;
    public final List<a_2> listeners = new CopyOnWriteArrayList<>();
    private boolean paused;

    public PauseSignal(String name) {
        this.name = name;
    }

    public synchronized boolean isPaused() {
        return paused;
    }

    public void pause() {
        synchronized (this) {
            paused = true;
        }
        for (a_2 l : listeners) {
            l.b(this);
        }
    }

    public void resume() {
        synchronized (this) {
            paused = false;
        }
        for (a_2 l : listeners) {
            l.a(this);
        }
    }
}
