// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.Constants;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** A network's instance ids per ad type: b rewarded, c interstitial, d banner, e all. */
public class PlacementIds {
    public final Set<String> b = new CopyOnWriteArraySet<>();
    public final Set<String> c = new CopyOnWriteArraySet<>();
    public final Set<String> d = new CopyOnWriteArraySet<>();
    public final Set<String> e = new CopyOnWriteArraySet<>();

    public void add(Constants.AdType adType, String id) {
        forType(adType).add(id);
        e.add(id);
    }

    private Set<String> forType(Constants.AdType adType) {
        return adType == Constants.AdType.REWARDED ? b : adType == Constants.AdType.INTERSTITIAL ? c : d;
    }

    public boolean hasAnyOf(Constants.AdType... adTypes) {
        for (Constants.AdType t : adTypes) {
            if (!forType(t).isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPlacementFor(Constants.AdType... adTypes) {
        return hasAnyOf(adTypes);
    }

    public boolean hasPlacementsFor(Constants.AdType... adTypes) {
        return hasAnyOf(adTypes);
    }

    public boolean hasAnyPlacement(Constants.AdType... adTypes) {
        return hasAnyOf(adTypes);
    }
}
