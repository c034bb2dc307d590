/*
 * Turns a successful response's "__content__" array into a map from tier name to VIP points. Each
 * table entry becomes the getters' source through initValues. Entries that are not tables, or that
 * lack Tier or VIPPoints, are skipped. A repeated tier keeps the last value seen. On failure, or
 * when the array is missing, the map stays empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class VipPointsResponse extends ApiResponse {

    private static final String VIP_POINTS = "VIPPoints";
    private static final String TIER = "Tier";

    public static final ResponseFactory<Hashtable> VIP_POINTS_FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int status) {
            return new VipPointsResponse(data, headers, status);
        }
    };

    public final Map<String,Integer> pointsByTier = new HashMap<String, Integer>();

    public VipPointsResponse(Hashtable data, Hashtable headers, int status) {
        super(data, headers, status);
        if (this.status.isSuccess()) {
            Vector arr = getVector2("__content__", (Vector) null);
            if (arr != null) {
                for (Object entry:arr) {
                    if (entry instanceof Hashtable) {
                        Hashtable table = (Hashtable) entry;
                        initValues(table);
                        String tier = getString2(TIER, (String) null);
                        // The null default keeps a missing points field apart from 0, so a tier
                        // without VIPPoints is left out instead of being mapped to 0.
                        Integer vipPoints = getInt2(VIP_POINTS, (Integer) null);
                        if (tier != null && vipPoints != null) {
                            pointsByTier.put(tier, vipPoints);
                        }
                    }
                }
            }
        }
    }
}
