// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Runs a task, again with backoff while it fails. */
public class RetryScheduler {
    public static class Backoff {
        public final double factor;
        public final long initial;
        public final TimeUnit unit;

        public Backoff(double factor, long initial, TimeUnit unit) {
            this.factor = factor;
            this.initial = initial;
            this.unit = unit;
        }
    }

    public final MediateEndpointTask task;
    public final Backoff backoff;
    public final ScheduledExecutorService executor;

    public RetryScheduler(MediateEndpointTask task, Backoff backoff, ScheduledExecutorService executor) {
        this.task = task;
        this.backoff = backoff;
        this.executor = executor;
    }

    public void schedule(long delay, TimeUnit unit) {
        executor.schedule(task, delay, unit);
    }
}
