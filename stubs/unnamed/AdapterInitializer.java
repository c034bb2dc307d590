// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.mediation.MediationManager;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/** Start-up of the adapters and helpers on futures. */
public final class AdapterInitializer {
    /** A task run with the outcome of a future. */
    public abstract static class AsyncTask2<T> {
        @SuppressWarnings("unchecked")
        public AsyncTask2(ListenableFuture future) {
            ((SettableFuture<T>) future.future).addListener((result, error) ->
                    onWaterfallResult(result, error == null ? null : error instanceof Exception ? (Exception) error : new Exception(error)), future.executor);
        }

        public abstract void onWaterfallResult(T result, Exception error);
    }

    public static void initialize(Activity activity, ScheduledExecutorService executor) {
        MediationManager.getInstance().contextRef.setActivity(activity);
    }

    /** A future with the outcome of another, failed with a TimeoutException cause when that one takes longer than the timeout. */
    public static <V> SettableFuture<V> withTimeout(SettableFuture<V> future, ScheduledExecutorService executor, long timeout, TimeUnit unit) {
        SettableFuture<V> result = SettableFuture.create();
        forward(future, result, executor);
        executor.schedule(() -> {
            result.setException(new ExecutionException(new TimeoutException("Timed out after " + timeout + " " + unit)));
        }, Math.max(0, timeout), unit);
        return result;
    }

    /** Passes the outcome of one future on to another. */
    public static <V> void forward(SettableFuture<V> from, SettableFuture<V> to, Executor executor) {
        from.addListener((value, error) -> {
            if (error != null) {
                to.setException(error);
            } else {
                to.set(value);
            }
        }, executor);
    }

    /** The advertising id without Play services: none here. */
    public static TextFlag fetchFallback(Context context) {
        return new TextFlag(null, false);
    }
}
