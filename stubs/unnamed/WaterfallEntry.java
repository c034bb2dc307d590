// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

/** One network of a waterfall and its fetch outcome. */
public class WaterfallEntry {
    /** Told of each new outcome, with the one it replaces. */
    public interface ResultListener {
        void onResult(FetchResult previous, FetchResult current);
    }

    /** The outcome before the fetch ends. */
    public static final FetchResult PENDING = new FetchResult(RequestFailure.UNKNOWN, "Not fetched yet");

    public final NetworkAdapter networkAdapter;
    public final NetworkModel networkModel;
    public ResultListener resultListener;
    public Utils.b auditHelper;
    public volatile FetchResult fetchResult = PENDING;
    public long fetchStartTime;
    public boolean timedOut;

    public WaterfallEntry(NetworkAdapter networkAdapter, NetworkModel networkModel) {
        this.networkAdapter = networkAdapter;
        this.networkModel = networkModel;
    }

    public void setFetchResult(FetchResult result) {
        FetchResult previous;
        synchronized (this) {
            previous = fetchResult;
            fetchResult = result;
        }
        if (resultListener != null) {
            resultListener.onResult(previous, result);
        }
    }

    /** Ends an entry whose fetch has not ended; a finished outcome stays. */
    public synchronized void cancel(String reason) {
        if (fetchResult == PENDING) {
            fetchResult = new FetchResult(timedOut ? RequestFailure.TIMEOUT : RequestFailure.SKIPPED, reason);
        }
    }

    @Override
    public String toString() {
        return networkModel + ": " + fetchResult;
    }
}
