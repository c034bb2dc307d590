/*
 * Holds one entry's JSON data, a string map of extras and a weight; only the JSON field can be
 * reassigned.
 */
package unnamed;

import java.util.Map;

import org.json.JSONObject;

public class PayloadEntry {
    public final Map<String, String> extras;
    public final double weight;
    public JSONObject jsonData;

    public PayloadEntry(JSONObject jsonData, Map<String, String> extras, double weight) {
        this.jsonData = jsonData;
        this.extras = extras;
        this.weight = weight;
    }
}
