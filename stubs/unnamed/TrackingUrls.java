// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import org.json.JSONObject;

/** The tracking urls of an auction fill. */
public class TrackingUrls {
    public static final TrackingUrls EMPTY = new TrackingUrls(null, null, null);

    public final String impressionUrl;
    public final String clickUrl;
    public final String completionUrl;

    public TrackingUrls(String impressionUrl, String clickUrl, String completionUrl) {
        this.impressionUrl = impressionUrl;
        this.clickUrl = clickUrl;
        this.completionUrl = completionUrl;
    }

    public static TrackingUrls fromJson(JSONObject json) {
        JSONObject t = json == null ? null : json.optJSONObject("tracking");
        if (t == null) {
            return EMPTY;
        }
        return new TrackingUrls(t.optString("impression", null), t.optString("click", null), t.optString("completion", null));
    }
}
