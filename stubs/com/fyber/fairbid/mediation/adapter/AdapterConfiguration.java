// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.adapter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.PlacementIds;

/** A network's settings from the mediation configuration, and its placements. */
public class AdapterConfiguration {
    private final Map<String, String> values;
    private final PlacementIds placementIds;
    private final Set<String> programmatic;

    public AdapterConfiguration(Map<String, String> values) {
        this(values, new PlacementIds(), Collections.emptySet());
    }

    public AdapterConfiguration(Map<String, String> values, PlacementIds placementIds, Set<String> programmatic) {
        this.values = new HashMap<>(values);
        this.placementIds = placementIds;
        this.programmatic = new HashSet<>(programmatic);
    }

    public String getValue(String key) {
        return values.get(key);
    }

    public PlacementIds getPlacementIds() {
        return placementIds;
    }

    public boolean isProgrammatic(String placementId) {
        return programmatic.contains(placementId);
    }
}
