// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/** What the marketplace SDK can show, sent with an auction request. */
public class MarketplaceSdkParams {
    public final String placementId;

    public MarketplaceSdkParams(String placementId) {
        this.placementId = placementId;
    }

    public List<Integer> getApiFrameworks() {
        return Arrays.asList(3, 5);
    }

    public List<Integer> getProtocols() {
        return Arrays.asList(2, 3, 5, 6);
    }

    public List<String> getMimeTypes() {
        return Arrays.asList("video/mp4");
    }

    public int getSupportedTypesBitwise() {
        return 7;
    }

    public JSONObject toJson() {
        return new JSONObject();
    }
}
