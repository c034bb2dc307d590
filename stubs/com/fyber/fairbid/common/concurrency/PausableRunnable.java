// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

/** Runs a() on the executor; while its signal is paused the run waits for the resume. */
public abstract class PausableRunnable implements Runnable, PauseSignal.a_2 {
    public final PauseSignal pauseSignal;
    public final Executor executor;
    private boolean waiting;

    public PausableRunnable(PauseSignal pauseSignal, Executor executor) {
        this.pauseSignal = pauseSignal;
        this.executor = executor;
    }

    public abstract void a();

    @Override
    public void run() {
        synchronized (this) {
            if (pauseSignal.isPaused()) {
                waiting = true;
                pauseSignal.listeners.add(this);
                return;
            }
        }
        executor.execute(this::a);
    }

    @Override
    public void a(PauseSignal signal) {
        synchronized (this) {
            if (!waiting) {
                return;
            }
            waiting = false;
            signal.listeners.remove(this);
        }
        executor.execute(this::a);
    }

    @Override
    public void b(PauseSignal signal) {
    }
}
