// Stand-in for a class of the FairBid ad mediation SDK (not served) that the in-tree SDK parts name by simple name: only the members they call.
package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Settings by key, with defaults taken from another set of settings. */
public class ConfigObject {
    public final Map<String, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defaultValue) {
        Object v = values.get(key);
        return v == null || v == org.json.JSONObject.NULL ? defaultValue : (T) v;
    }

    public Integer getInt2(String key, Integer defaultValue) {
        Object v = values.get(key);
        return v instanceof Number ? Integer.valueOf(((Number) v).intValue()) : defaultValue;
    }

    /** Fills the settings not given here from the defaults. */
    public void applyConfig(ConfigObject defaults) throws ConfigStore.ConfigException {
        if (defaults == null) {
            throw new ConfigStore.ConfigException("No defaults");
        }
        for (Map.Entry<String, Object> e : defaults.values.entrySet()) {
            if (values.get(e.getKey()) == null) {
                values.put(e.getKey(), e.getValue());
            }
        }
    }
}
