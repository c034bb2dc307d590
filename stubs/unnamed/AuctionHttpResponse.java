// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import org.json.JSONObject;

import java.util.Map;

/** The exchange's answer: its JSON body and headers. */
public class AuctionHttpResponse {
    public final JSONObject body;
    public final Map<String, String> headers;

    public AuctionHttpResponse(JSONObject body, Map<String, String> headers) {
        this.body = body;
        this.headers = headers;
    }
}
