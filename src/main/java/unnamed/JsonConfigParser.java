/*
 * Converts an org.json JSONObject into a Hashtable by serializing it to a string and decoding that
 * string with JsonCodec. It then wraps the table in a ConfigReader.
 */
package unnamed;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Parses JSONObject into ConfigReader
 *
 */
public class JsonConfigParser {

    public static Hashtable parseHashtable(final JSONObject jsonObject) {

        if (jsonObject != null) {
            final String json = jsonObject.toString();
            final Object o = JsonCodec.fromJson(json);

            // A null input, or a decoded value that is not a Hashtable, yields null, and
            // parseConfig then returns null instead of building a reader.
            if (o instanceof Hashtable) {
                return (Hashtable)o;
            }
        }

        return null;
    }

    public static ConfigReader parseConfig(final JSONObject jsonObject) {

        final Hashtable map = parseHashtable(jsonObject);
        return map != null ? new ConfigReader(map) : null;
    }

}
