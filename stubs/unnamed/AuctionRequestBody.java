// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.DeviceInfo;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkInfo;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/** The body of an auction request to the exchange. */
public class AuctionRequestBody {
    public final JSONObject body = new JSONObject();
    public final DeviceInfo deviceInfo = Components.INSTANCE.getDeviceInfo();
    public final MarketplaceSdkParams marketplaceParams;

    public AuctionRequestBody(MarketplaceSdkParams marketplaceParams) {
        this.marketplaceParams = marketplaceParams;
    }

    /** The waterfall's networks and their outcome. */
    public JSONArray buildMediationBids(WaterfallAuditResult result) throws JSONException {
        JSONArray bids = new JSONArray();
        for (NetworkResult r : result.b()) {
            bids.put(new JSONObject().put("network", r.getNetworkModel().a)
                    .put("fill", r.getFetchResult().isSuccess()).put("pricing_value", r.getNetworkModel().i));
        }
        return bids;
    }

    public JSONArray buildPmnBids(List<ProgrammaticNetworkInfo> infos) throws JSONException {
        JSONArray bids = new JSONArray();
        for (ProgrammaticNetworkInfo info : infos) {
            bids.put(new JSONObject().put("network", info.network).put("app_id", info.appId)
                    .put("instance_id", info.placementId).put("token", info.token));
        }
        return bids;
    }

    public JSONObject buildUserSessions(UserSessionTracker tracker, Constants.AdType adType, long time) throws JSONException {
        return new JSONObject().put("auctions", tracker.auctions).put("ad_type", adType.name()).put("timestamp", time);
    }
}
