// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.Constants;

import org.json.JSONObject;

import java.util.Iterator;

/** A network's settings and its per ad type settings. */
public class NetworkConfig extends ConfigObject {
    private AdUnits adUnits;

    public static NetworkConfig create(JSONObject json) {
        NetworkConfig c = new NetworkConfig();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String k = keys.next();
            c.values.put(k, json.opt(k));
        }
        return c;
    }

    public void setAdUnits(AdUnits adUnits) throws ConfigStore.ConfigException {
        if (adUnits == null) {
            throw new ConfigStore.ConfigException("No ad units");
        }
        this.adUnits = adUnits;
    }

    public ConfigObject forType(Constants.AdType adType) {
        if (adUnits == null) {
            return this;
        }
        ConfigObject c = adType == Constants.AdType.REWARDED ? adUnits.getRewarded()
                : adType == Constants.AdType.INTERSTITIAL ? adUnits.getInterstitial() : adUnits.getBanner();
        return c != null ? c : this;
    }
}
