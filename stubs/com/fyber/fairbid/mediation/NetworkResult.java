// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation;

import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;

import unnamed.TrackingUrls;

/** The outcome of one network's fetch in an audit. */
public class NetworkResult {
    public static class Builder {
        private final NetworkResult result;

        public Builder(FetchResult fetchResult, NetworkModel networkModel, NetworkAdapter networkAdapter) {
            result = new NetworkResult(fetchResult, networkModel, networkAdapter);
        }

        public Builder setAsWinner() {
            result.winner = true;
            return this;
        }

        public Builder setDemandSource(String demandSource) {
            result.demandSource = demandSource;
            return this;
        }

        public Builder setPricingValue(double pricingValue) {
            result.pricingValue = pricingValue;
            return this;
        }

        public Builder setTrackingUrls(TrackingUrls trackingUrls) {
            result.trackingUrls = trackingUrls;
            return this;
        }

        public Builder setImpressionId(String impressionId) {
            result.impressionId = impressionId;
            return this;
        }

        /**
         * This stub drops the advertiser domain, and setCreativeId and setCampaignId drop their
         * arguments too. The SDK keeps these values on the result, and its impression data exposes
         * them.
         */
        public Builder setAdvertiserDomain(String advertiserDomain) {
            return this;
        }

        public Builder setCreativeId(String creativeId) {
            return this;
        }

        public Builder setCampaignId(String campaignId) {
            return this;
        }

        public NetworkResult build() {
            return result;
        }
    }

    private final FetchResult fetchResult;
    private final NetworkModel networkModel;
    private final NetworkAdapter networkAdapter;
    public boolean winner;
    public String demandSource;
    public double pricingValue;
    public TrackingUrls trackingUrls;
    public String impressionId;

    NetworkResult(FetchResult fetchResult, NetworkModel networkModel, NetworkAdapter networkAdapter) {
        this.fetchResult = fetchResult;
        this.networkModel = networkModel;
        this.networkAdapter = networkAdapter;
    }

    public FetchResult getFetchResult() {
        return fetchResult;
    }

    public NetworkModel getNetworkModel() {
        return networkModel;
    }

    public NetworkAdapter getNetworkAdapter() {
        return networkAdapter;
    }

    public void setTrackingUrls(TrackingUrls trackingUrls) {
        this.trackingUrls = trackingUrls;
    }

    public void setImpressionId(String impressionId) {
        this.impressionId = impressionId;
    }
}
