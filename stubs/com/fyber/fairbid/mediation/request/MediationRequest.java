// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.request;

import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;

import java.util.ArrayList;
import java.util.List;

import unnamed.InternalBannerOptions;

/** A request for an ad of a placement. */
public class MediationRequest {
    private final Constants.AdType adType;
    private final int placementId;
    private boolean autoRequest;
    private boolean refresh;
    private boolean cancelled;
    private boolean impressionStoreUpdated;
    private RewardedOptions rewardedOptions;
    private InternalBannerOptions internalBannerOptions;
    public final List<AdDisplay> displays = new ArrayList<>();
    public DisplayResult displayFailure;

    public MediationRequest(Constants.AdType adType, int placementId) {
        this.adType = adType;
        this.placementId = placementId;
    }

    public MediationRequest(MediationRequest other) {
        this(other.adType, other.placementId);
        this.rewardedOptions = other.rewardedOptions;
        this.internalBannerOptions = other.internalBannerOptions;
    }

    public Constants.AdType getAdType() {
        return adType;
    }

    public int getPlacementId() {
        return placementId;
    }

    public boolean isRefresh() {
        return refresh;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }

    public void setAutoRequest() {
        autoRequest = true;
    }

    public boolean isAutoRequest() {
        return autoRequest;
    }

    public void setRewardedOptions(RewardedOptions rewardedOptions) {
        this.rewardedOptions = rewardedOptions;
    }

    public void addDisplay(AdDisplay display) {
        displays.add(display);
    }

    public void sendDisplayFailed(DisplayResult result) {
        displayFailure = result;
    }

    public InternalBannerOptions getInternalBannerOptions() {
        return internalBannerOptions;
    }

    public void setInternalBannerOptions(InternalBannerOptions options) {
        this.internalBannerOptions = options;
    }

    public Integer getBannerRefreshInterval() {
        return null;
    }

    public void setImpressionStoreUpdated(boolean updated) {
        impressionStoreUpdated = updated;
    }
}
