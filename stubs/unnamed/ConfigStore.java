// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.Constants;

/** The configuration of the networks, with per ad type defaults. */
public class ConfigStore extends ConfigObject {
    public static class ConfigException extends Exception {
        public ConfigException(String message) {
            super(message);
        }
    }

    public NetworkConfig getNetworkConfig(String network, NetworkConfig defaults) {
        NetworkConfig c = get(network, null);
        return c != null ? c : defaults;
    }
}
