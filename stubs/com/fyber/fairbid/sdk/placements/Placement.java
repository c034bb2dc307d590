// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;

import java.util.Collections;
import java.util.List;

import unnamed.AdUnit;

/** A placement of the mediation configuration and its ad units. */
public class Placement {
    public static final Placement DUMMY_PLACEMENT = new Placement(-1, "", Constants.AdType.BANNER, Collections.emptyList());

    private final int id;
    private final String name;
    private final Constants.AdType adType;
    private final List<AdUnit> adUnits;

    public Placement(int id, String name, Constants.AdType adType, List<AdUnit> adUnits) {
        this.id = id;
        this.name = name;
        this.adType = adType;
        this.adUnits = adUnits;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public List<AdUnit> getAdUnits() {
        return adUnits;
    }
}
