// Stand-in for the Fyber Marketplace SDK (not served), which the in-tree VampAdapter drives: an auction reply that carries an ad loads as an ad of the kind the listener asks for; it shows nothing.
package unnamed;

import android.content.Context;

import org.json.JSONObject;

import java.util.Map;

public class MarketplaceSdk {
    public final Context context;
    public final MarketplaceSettings settings;
    public final String version;
    public final boolean debug;

    private MarketplaceSdk(Context context, MarketplaceSettings settings, String version, boolean debug) {
        this.context = context;
        this.settings = settings;
        this.version = version;
        this.debug = debug;
    }

    public static MarketplaceSdk create(Context context, MarketplaceSettings settings, String version, boolean debug) {
        return new MarketplaceSdk(context, settings, version, debug);
    }

    /** What the marketplace can show for a placement, sent with an auction request. */
    public MarketplaceSdkParams getSdkParams(String placementId) {
        return new MarketplaceSdkParams(placementId);
    }

    /** Loads the ad of an auction reply (its "ad" object) for the placement. */
    public void fetch(String placementId, JSONObject auctionReply, Map<String, String> headers, FetchListener listener) {
        if (auctionReply == null || auctionReply.optJSONObject("ad") == null) {
            listener.onFailure(LoadFailureReason.FAILED_TO_PARSE_AD_CONTENT);
        } else if (listener instanceof BannerFetchListener) {
            listener.onSuccess(new BannerAdInstance(placementId));
        } else if (listener instanceof RewardedFetchListener) {
            listener.onSuccess(new RewardedAdInstance(placementId));
        } else {
            listener.onSuccess(new InterstitialAdInstance(placementId));
        }
    }
}
