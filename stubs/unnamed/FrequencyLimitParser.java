// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Frequency limits: at most "limit" impressions in "interval" seconds, counted per ad unit
 * (level 1) or per network (level 2) in the past impressions.
 */
public final class FrequencyLimitParser {
    public static List<ResultFilter> parse(JSONArray limits, int level) {
        if (limits == null) {
            return Collections.emptyList();
        }
        List<ResultFilter> filters = new ArrayList<>();
        for (int i = 0; i < limits.length(); i++) {
            JSONObject o = limits.optJSONObject(i);
            if (o == null) {
                continue;
            }
            final int limit = o.optInt("limit", Integer.MAX_VALUE);
            final long interval = o.optLong("interval", 0);
            final String column = level == 1 ? "ad_unit_id" : "network_id";
            filters.add((id, store) -> {
                long since = System.currentTimeMillis() / 1000L - interval;
                try (android.database.Cursor c = store.databaseHelper.getReadableDatabase().rawQuery(
                        "SELECT COUNT(*) FROM past_impressions WHERE " + column + " = ? AND timestamp >= ?",
                        new String[]{String.valueOf(id), String.valueOf(since)})) {
                    return c.moveToFirst() && c.getInt(0) >= limit;
                }
            });
        }
        return filters;
    }
}
