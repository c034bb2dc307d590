// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import org.json.JSONObject;

import java.util.Iterator;

/** A network entry's extra settings. */
public class ExtrasParser extends ConfigObject {
    public static ExtrasParser parse(JSONObject json) {
        ExtrasParser p = new ExtrasParser();
        JSONObject extras = json.optJSONObject("extras");
        if (extras != null) {
            for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
                String k = keys.next();
                p.values.put(k, extras.opt(k));
            }
        }
        return p;
    }
}
