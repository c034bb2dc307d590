package unnamed;

import java.util.Hashtable;

/**
 * Looks up text by identifier, optionally filling placeholders from a table.
 */
public interface StringLookup {
    String lookup(String input);

    String lookupInContext(String name);

    String lookup(String input, Hashtable values);
}
