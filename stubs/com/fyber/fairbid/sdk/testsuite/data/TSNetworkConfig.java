// Stand-in for the FairBid ad mediation SDK (not served): the Test Suite's network settings.
package com.fyber.fairbid.sdk.testsuite.data;

import com.fyber.fairbid.mediation.Network;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public final class TSNetworkConfig {
    /** The networks whose programmatic placements the Test Suite can test: those with a programmatic adapter. */
    public static final Set<Network> PMN_TESTING_READY_NETWORKS = Collections.unmodifiableSet(EnumSet.of(Network.FACEBOOK, Network.TAPJOY));
}
