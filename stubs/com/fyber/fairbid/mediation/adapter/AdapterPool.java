// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.adapter;

import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The adapters of the configured networks, by canonical name. */
public class AdapterPool {
    private final Map<String, NetworkAdapter> adapters = new LinkedHashMap<>();
    /** The same adapters by class name (the Test Suite looks them up so). */
    private final Map<String, NetworkAdapter> byClass = new LinkedHashMap<>();
    private final Map<String, AdapterConfiguration> configurations;
    private final ContextReference contextReference;

    public AdapterPool(List<NetworkAdapter> adapters, Map<String, AdapterConfiguration> configurations, ContextReference contextReference) {
        for (NetworkAdapter adapter : adapters) {
            this.adapters.put(adapter.getCanonicalName(), adapter);
            byClass.put(adapter.getClass().getCanonicalName(), adapter);
        }
        this.configurations = configurations;
        this.contextReference = contextReference;
    }

    /** Every adapter. */
    public List<NetworkAdapter> a() {
        return new ArrayList<>(adapters.values());
    }

    /**
     * The adapter of a network (or of an adapter class name), started on first use when start is
     * true; null when it is not on board or cannot start.
     */
    public NetworkAdapter a(String network, boolean start) {
        NetworkAdapter adapter = adapters.containsKey(network) ? adapters.get(network) : byClass.get(network);
        if (adapter == null || !adapter.isOnBoard()) {
            return null;
        }
        if (start && !adapter.isInitialized()) {
            AdapterConfiguration configuration = configurations.get(adapter.getCanonicalName());
            if (configuration == null || !adapter.init(configuration, contextReference)) {
                Logger.debug("AdapterPool - " + network + " has no usable configuration");
                return null;
            }
        }
        return adapter;
    }
}
