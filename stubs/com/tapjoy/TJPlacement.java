// Stand-in for the Tapjoy ad network SDK (not served): a placement has content once requested, shows nothing.
package com.tapjoy;

import java.util.Map;

public class TJPlacement {
    public final String name;
    public final TJPlacementListener listener;
    public String mediationName;
    public String adapterVersion;
    public Map<String, String> auctionData;
    private boolean contentAvailable;

    public TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setMediationName(String mediationName) {
        this.mediationName = mediationName;
    }

    public void setAdapterVersion(String adapterVersion) {
        this.adapterVersion = adapterVersion;
    }

    public void setAuctionData(Map<String, String> auctionData) {
        this.auctionData = auctionData;
    }

    /**
     * Content turns available at once with no callback, where Tapjoy fetches it and notifies the
     * listener.
     */
    public void requestContent() {
        contentAvailable = true;
    }

    public boolean isContentAvailable() {
        return contentAvailable;
    }

    public void showContent() {
        contentAvailable = false;
    }
}
