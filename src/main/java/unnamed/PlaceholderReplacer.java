package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class PlaceholderReplacer {

    /**
     * Replaces every "[key]" in the structure with the matching value; returns a
     * "NOT FOUND" text when there is no structure.
     */
    public static String replacePlaceholders(String structure, Hashtable values, String name) {
        // Example: "Level [n]" with n="3" gives "Level 3". Missing structure gives "NOT FOUND: "
        // plus the name.
        if (structure == null) {
            return "NOT FOUND: " + name;
        }

        if (values != null) {
            Enumeration<Object> enumeration = values.keys();

            while (enumeration.hasMoreElements()) {
                Object keyObject = enumeration.nextElement();

                // Non-String keys are skipped, and values are cast to String. Keys apply one by
                // one in Hashtable order, so a value holding another "[key]" may or may not be
                // expanded.
                if (keyObject instanceof String) {
                    String key = (String) keyObject;
                    structure = structure.replace("[" + key + "]", (values.get(key) == null) ? "null" : (String) values.get(key));
                }
            }
        }

        return structure;
    }
}
