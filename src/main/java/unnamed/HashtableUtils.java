/*
 * Builds Hashtables from alternating key/value arguments or from a Map, skipping or replacing
 * nulls because a Hashtable rejects null keys and values.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class HashtableUtils {
    public static final String UNKNOWN = "unknown";

    public static Hashtable fromPairs(Object... pairs) {
        Hashtable table = new Hashtable();
        return putPairs(table, pairs);
    }

    public static Hashtable putPairs(Hashtable table, Object[] pairs) {
        if (table != null && pairs != null) {
            // Steps two at a time: a trailing key without a value is dropped, and pairs with a
            // null key or value are skipped, e.g. fromPairs("a", 1, "b", null, "c") gives {a=1}.
            for (int i = 0; i < pairs.length; i += 2) {
                if (i < pairs.length - 1) {
                    Object key = pairs[i];
                    Object value = pairs[i + 1];
                    if (key != null && value != null) {
                        table.put(key, value);
                    }
                }
            }
        }
        return table;
    }

    public static Hashtable fromMap(Map map) {
        // Stays null unless at least one entry is added, so a null or empty map gives null.
        Hashtable table = null;
        if (map != null) {
            Random r = null;
            for (Object key : map.keySet()) {
                Object value = map.get(key);
                if (key != null || value != null) {
                    if (table == null) {
                        table = new Hashtable();
                    }
                    if (key == null) {
                        if (r == null) {
                            r = new Random();
                        }
                        // A null key becomes UNKNOWN followed by a random int, e.g. "unknown-42".
                        key = String.format("%s%d", UNKNOWN, r.nextInt());
                    }
                    if (value == null)
                        value = UNKNOWN;
                    // Lists are flattened: an empty list becomes UNKNOWN, a one-element list
                    // becomes that element, and longer lists are stored unchanged.
                    if (value instanceof List) {
                        List l = (List)value;
                        if (l.isEmpty()) {
                            value = UNKNOWN;
                        }
                        else if (l.size() == 1) {
                            value =  l.get(0);
                        }
                    }
                    table.put(key, value);
                }
            }
        }
        return table;
    }

}
