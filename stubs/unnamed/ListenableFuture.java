// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.common.concurrency.SettableFuture;

import java.util.concurrent.Executor;

/** A future and the executor its listeners run on. */
public class ListenableFuture {
    public final SettableFuture<?> future;
    public final Executor executor;

    public ListenableFuture(SettableFuture<?> future, Executor executor) {
        this.future = future;
        this.executor = executor;
    }
}
