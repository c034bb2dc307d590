// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;

/** The mediation configuration: the adapters and the placements. */
public class MediationConfig {
    private final AdapterPool adapterPool;
    private final MediateResponseParser parser;

    public MediationConfig(AdapterPool adapterPool, MediateResponseParser parser) {
        this.adapterPool = adapterPool;
        this.parser = parser;
    }

    public AdapterPool getAdapterPool() {
        return adapterPool;
    }

    public MediateResponseParser getMediateResponseParser() {
        return parser;
    }
}
