// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.pmn;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.EnumSet;

/** An adapter whose network also bids in the auction. */
public abstract class ProgrammaticNetworkAdapter extends NetworkAdapter {
    public abstract EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities();

    public abstract ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel);
}
