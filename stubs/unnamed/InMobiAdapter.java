// Stand-in for the FairBid ad mediation SDK's InMobi adapter (not served): the members its in-tree load task reads.
package unnamed;

import com.fyber.fairbid.internal.ContextReference;
import com.inmobi.ads.InMobiInterstitial;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InMobiAdapter {
    /** The interstitials created so far, by placement id. */
    public final Map<Long, InMobiInterstitial> interstitials = new ConcurrentHashMap<>();
    public final Map<String, String> extras = new HashMap<>();
    private final ContextReference contextReference;

    public InMobiAdapter(ContextReference contextReference) {
        this.contextReference = contextReference;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }

    /** Hears an interstitial load. */
    public class Listener extends InMobiInterstitial.InterstitialAdListener {
    }
}
