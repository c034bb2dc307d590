/*
 * Text lookup contract with three abstract methods: by file path, by name, and by name with
 * placeholder values. Every default method is an alias that forwards to one of these. The
 * single-name aliases go to lookupInContext, the ones with values go to lookup(name, values), and
 * readResource goes to lookup(path), so implementing the three covers all.
 */
package unnamed;

import java.util.Hashtable;

public interface StringLookup {
    String lookup(String input);

    String lookupInContext(String name);

    String lookup(String input, Hashtable values);

    /** Callers' names: a text by its name, optionally with placeholders; a resource file's text. */
    default String getString(String name) { return lookupInContext(name); }
    default String translate(String name) { return lookupInContext(name); }
    default String get(String name) { return lookupInContext(name); }
    default String getString(String name, Hashtable values) { return lookup(name, values); }
    default String translate(String name, Hashtable values) { return lookup(name, values); }
    default String format(String name, Hashtable values) { return lookup(name, values); }
    default String readResource(String path) { return lookup(path); }
    default String resolve(String name) { return lookupInContext(name); }
    default String resolve(String name, Hashtable values) { return lookup(name, values); }
    default String getText(String name) { return lookupInContext(name); }
    default String getText(String name, Hashtable values) { return lookup(name, values); }
    default String resolveText(String name, Hashtable values) { return lookup(name, values); }
}
