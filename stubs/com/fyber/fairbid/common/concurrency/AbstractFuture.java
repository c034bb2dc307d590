// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.concurrency;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class AbstractFuture<V> {
    /** The completion state; a.c() tells whether the future is done. */
    public final Sync a = new Sync();
    private final List<Runnable> listeners = new ArrayList<>();
    private V value;
    private Throwable exception;

    public class Sync {
        public boolean c() {
            synchronized (AbstractFuture.this) {
                return done;
            }
        }
    }

    private boolean done;

    protected boolean complete(V v, Throwable t) {
        List<Runnable> run;
        synchronized (this) {
            if (done) {
                return false;
            }
            done = true;
            value = v;
            exception = t;
            run = new ArrayList<>(listeners);
            listeners.clear();
            notifyAll();
        }
        for (Runnable r : run) {
            r.run();
        }
        return true;
    }

    public void addListener(Runnable listener, Executor executor) {
        Runnable r = () -> executor.execute(listener);
        synchronized (this) {
            if (!done) {
                listeners.add(r);
                return;
            }
        }
        r.run();
    }

    public synchronized V get() throws java.util.concurrent.ExecutionException, InterruptedException {
        while (!done) {
            wait();
        }
        if (exception != null) {
            throw new java.util.concurrent.ExecutionException(exception);
        }
        return value;
    }

    public synchronized V get(long timeout, java.util.concurrent.TimeUnit unit)
            throws java.util.concurrent.ExecutionException, InterruptedException, java.util.concurrent.TimeoutException {
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new java.util.concurrent.TimeoutException();
            }
            java.util.concurrent.TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return get();
    }

    public synchronized boolean isDone() {
        return done;
    }

    synchronized V value() {
        return value;
    }

    synchronized Throwable exception() {
        return exception;
    }
}
