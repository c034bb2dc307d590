/*
 * Looks up ClassInfo records by a class's canonical name; a null class or an unknown name gives
 * null.
 */
package unnamed;

import java.util.Hashtable;

public class ClassInfoRegistry {

    private Hashtable<String, ClassInfo> entries = new Hashtable<String, ClassInfo>();

    public ClassInfo getEntry(Class cls) {
        if (cls != null) {
            return entries.get(cls.getCanonicalName());
        }
        return null;
    }
}
