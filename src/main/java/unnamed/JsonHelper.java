package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe JSON reads for the help desk: parsing failures and missing objects or arrays give null, a missing string
 * gives "" (or null when it is optional), a missing number or flag gives 0 or false.
 */
public class JsonHelper {
    public static JSONObject parse(String json) {
        return parseObject(json);
    }

    public static JSONObject parseObject(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONArray parseArray(String json) {
        try {
            return new JSONArray(json);
        } catch (Exception e) {
            return null;
        }
    }

    public static JSONObject getObject(String key, JSONObject obj) {
        return obj.optJSONObject(key);
    }

    public static JSONArray getArray(String key, JSONObject obj) {
        return obj.optJSONArray(key);
    }

    public static String getString(String key, JSONObject obj) {
        return getString(key, obj, false);
    }

    public static String getString(String key, JSONObject obj, boolean optional) {
        if (obj.isNull(key))
            return optional ? null : "";
        return obj.optString(key);
    }

    public static int getInt(String key, JSONObject obj, boolean optional) {
        return obj.optInt(key);
    }

    public static boolean getBoolean(String key, JSONObject obj) {
        return obj.optBoolean(key);
    }
}
