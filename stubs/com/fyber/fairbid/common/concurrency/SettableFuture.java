// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.common.concurrency;

import java.util.concurrent.Executor;

public class SettableFuture<V> extends AbstractFuture<V> {

    /** Completion listener: gets the value, or the error that failed the future. */
    public interface b<V> {
        void onComplete(V result, Throwable error);
    }

    /** Runs a completion listener with the outcome of a done future. */
    public static class a<V> implements Runnable {
        private final SettableFuture<V> future;
        private final b<V> listener;

        public a(SettableFuture<V> future, b<V> listener) {
            this.future = future;
            this.listener = listener;
        }

        @Override
        public void run() {
            listener.onComplete(future.value(), future.exception());
        }
    }

    public static <V> SettableFuture<V> create() {
        return new SettableFuture<>();
    }

    public boolean set(V value) {
        return complete(value, null);
    }

    public boolean setException(Throwable t) {
        return complete(null, t);
    }

    public void addListener(b<V> listener, Executor executor) {
        addListener(new a<>(this, listener), executor);
    }
}
