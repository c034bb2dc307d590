// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import org.json.JSONObject;

/** The parsed answer of the exchange. */
public class AuctionResponse {
    public enum FillType { TMN, PMN, FMP, UNKNOWN }

    /** Whether an answer has what its fill type needs. */
    public interface ValidationResult {
        boolean isValid();

        String getMessage();
    }

    public static class Valid implements ValidationResult {
        public boolean isValid() {
            return true;
        }

        public String getMessage() {
            return null;
        }
    }

    public static class Invalid implements ValidationResult {
        private final String message;

        public Invalid(String message) {
            this.message = message;
        }

        public boolean isValid() {
            return false;
        }

        public String getMessage() {
            return message;
        }
    }

    public final String impressionId;
    public final TrackingUrls trackingUrls;
    public final String advertiserDomain;
    public final String creativeId;
    public final String campaignId;
    public final String adNetwork;
    public final double pricingValue;
    public final boolean hasAd;
    public final JSONObject auction;
    public final FillType fillType;
    public final TrackingUrls mediationFallback;
    public final String markup;
    public final JSONObject pmnData;

    public AuctionResponse() {
        this(null, TrackingUrls.EMPTY, null, null, null, null, 0.0, false, null, FillType.UNKNOWN, null, null, null);
    }

    public AuctionResponse(String impressionId, TrackingUrls trackingUrls, double pricingValue, FillType fillType) {
        this(impressionId, trackingUrls, null, null, null, null, pricingValue, false, null, fillType, null, null, null);
    }

    public AuctionResponse(String impressionId, TrackingUrls trackingUrls, String advertiserDomain, String creativeId,
                           String campaignId, String adNetwork, double pricingValue, boolean hasAd, JSONObject auction,
                           FillType fillType, TrackingUrls mediationFallback, String markup) {
        this(impressionId, trackingUrls, advertiserDomain, creativeId, campaignId, adNetwork, pricingValue, hasAd, auction,
                fillType, mediationFallback, markup, null);
    }

    public AuctionResponse(String impressionId, TrackingUrls trackingUrls, JSONObject pmnData, double pricingValue,
                           boolean hasAd, JSONObject auction, FillType fillType, TrackingUrls mediationFallback, String markup) {
        this(impressionId, trackingUrls, null, null, null, null, pricingValue, hasAd, auction, fillType, mediationFallback,
                markup, pmnData);
    }

    private AuctionResponse(String impressionId, TrackingUrls trackingUrls, String advertiserDomain, String creativeId,
                            String campaignId, String adNetwork, double pricingValue, boolean hasAd, JSONObject auction,
                            FillType fillType, TrackingUrls mediationFallback, String markup, JSONObject pmnData) {
        this.impressionId = impressionId;
        this.trackingUrls = trackingUrls;
        this.advertiserDomain = advertiserDomain;
        this.creativeId = creativeId;
        this.campaignId = campaignId;
        this.adNetwork = adNetwork;
        this.pricingValue = pricingValue;
        this.hasAd = hasAd;
        this.auction = auction;
        this.fillType = fillType;
        this.mediationFallback = mediationFallback;
        this.markup = markup;
        this.pmnData = pmnData;
    }
}
