// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;

/** Logs with the placement and ad type of an auction in front. */
public class ScopedLogger {
    private final String scope;

    public ScopedLogger(String placementName, Constants.AdType adType, Object owner) {
        this.scope = "AuctionAgent [" + placementName + "/" + adType + "] ";
    }

    public String prefix(String message) {
        return scope + message;
    }

    public void log(String format, Object... args) {
        Logger.debug(prefix(String.format(format, args)));
    }
}
