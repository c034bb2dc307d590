/*
 * Navigates nested Hashtable and Vector data by a slash-separated path, one segment at a time,
 * each segment reading a key or index, collecting a field from every child, or filtering children
 * by a field value. Missing keys and out-of-range indexes raise IllegalArgumentException instead
 * of yielding null, while '#' and '?' steps return a new container of the same kind as their
 * input.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class ObjectPathQuery {

    /**
     * Walks the object along a '/' separated path of Hashtable keys and Vector indices.
     * Path prefixes:
     *      #    collects the value named by the rest of the segment from every child object.
     *           'dict/#payload' selects dict[any_key].payload, 'array/#payload' selects
     *           the payload of every item. Array items must be objects (Hashtables).
     *      ?    keeps only the children whose key equals the given value: '?key=value'.
     */
    public static Object getByPath(Object root, String path)
            throws IllegalArgumentException {

        Object result = root;
        // String.split drops trailing empty segments, so 'a/b/' behaves like 'a/b'.
        final String[] names = path.split("/");
        for (int i = 0; i < names.length; ++i) {
            final String name = names[i].trim();
            // An empty or blank segment elsewhere, as in 'a//b' or a leading '/', ends the walk
            // and returns the value reached so far, ignoring the remaining segments.
            if (name.equals(""))
                return result;

            // Prefix checks come before the container checks, so a segment starting with '#' or
            // '?' is always a collect or filter step and can never be read as a plain key.
            if (name.startsWith("#")) {
                if (result instanceof Vector<?>)
                    result = collectValues(name, (Vector<?>)result);
                else if (result instanceof Hashtable<?,?>)
                    result = collectValues(name, (Hashtable<?,?>)result);
                else
                    throw new IllegalArgumentException(String.format(
                            "object '%s' expected to be a Hashtable or Vector, but is: %s", name, result.getClass().getName()));
            }
            else if (name.startsWith("?")) {
                if (result instanceof Vector<?>)
                    result = filterItems(name, (Vector<?>)result);
                else if (result instanceof Hashtable<?,?>)
                    result = filterItems(name, (Hashtable<?,?>)result);
                else
                    throw new IllegalArgumentException(String.format(
                                                    "object '%s' expected to be a Hashtable, but is: %s", name, result.getClass().getName()));
            }
            else if (result instanceof Hashtable) {
                final Hashtable<?,?> item = (Hashtable<?,?>)result;
                // A missing key throws rather than yielding null.
                if (item.containsKey(name))
                    result = item.get(name);
                else
                    throw new IllegalArgumentException(String.format(
                                                    "object does not contain element with key '%s'", name));
            }
            else if (result instanceof Vector) {
                final Vector<?> items = (Vector<?>)result;
                // A non-numeric segment makes Integer.valueOf throw NumberFormatException, itself
                // an IllegalArgumentException; negative or too-large indexes get the explicit
                // error below.
                final int index = Integer.valueOf(name);
                if (index >= 0 && index < items.size())
                    result = items.get(index);
                else
                    throw new IllegalArgumentException(String.format(
                                                    "list does not contain element with index '%s'", name));
            }
        }
        return result;
    }



    /**
     * Keeps the parent keys: {a:{p:1}, b:{q:2}, c:5} with '#p' gives {a:1}, since b lacks p and c
     * is not a Hashtable. Non-Hashtable children are skipped here, unlike in the Vector overload.
     */
    private static Object collectValues(final String name, final Hashtable<?,?> items) {

        final Hashtable<Object,Object> result = new Hashtable<Object,Object>();
        final String target = name.substring(1);
        for (final Object key : items.keySet()) {
            final Object element = items.get(key);
            if (element instanceof Hashtable) {
                final Hashtable<?,?> item = (Hashtable<?,?>)element;
                if (item.containsKey(target))
                    result.put(key, item.get(target));
            }
        }
        return result;
    }

    /**
     * Items without the target key are left out, so the result can be shorter than the input and
     * its indexes need not line up with the input's; any item that is not a Hashtable aborts the
     * whole step.
     */
    private static Object collectValues(final String name, final Vector<?> items) {

        final Vector<Object> result = new Vector<Object>();
        final String target = name.substring(1);
        for (final Object element : items) {
            if (!(element instanceof Hashtable))
                throw new IllegalArgumentException(
                        "Array search only works on arrays of objects");

            final Hashtable<?,?> item = (Hashtable<?,?>)element;
            if (item.containsKey(target))
                result.add(item.get(target));
        }
        return result;
    }

    private static Object filterItems(final String name, final Vector<?> items) {

        final Vector<Object> result = new Vector<Object>();
        final String pattern = name.substring(1);
        // '?type=video' yields key 'type' and value 'video'; a missing value such as '?type='
        // leaves one part and is rejected, and any text after a second '=' is dropped.
        final String[] parameter = pattern.split("=");
        if (parameter.length <= 1)
                    throw new IllegalArgumentException("Illegal condition: " + pattern);
        final String key = parameter[0];
        final String value = parameter[1];
            
        for (final Object element : items) {
            if (!(element instanceof Hashtable))
                throw new IllegalArgumentException(
                        "Array search only works on arrays of objects");

            final Hashtable<?,?> item = (Hashtable<?,?>)element;
            if (item.containsKey(key)) {
                final Object data = item.get(key);
                // Only String and Double values can match: Strings compare as text, Doubles after
                // parsing the condition value, which throws NumberFormatException when such an
                // item is met and the value is not numeric. Values of any other type are never
                // kept.
                if (data instanceof String) {
                    if (data.equals(value))
                        result.add(element);
                }
                else if (data instanceof Double) {
                    if (data.equals(Double.valueOf(value)))
                        result.add(element);
                }
            }
        }
        return result;
    }

    /**
     * Same condition syntax as the Vector overload, but children that are not Hashtables are
     * skipped instead of rejected, and matching children are kept whole under their original keys.
     */
    private static Object filterItems(final String name, final Hashtable<?,?> items) {

        final Hashtable<Object,Object> result = new Hashtable<Object,Object>();
        final String pattern = name.substring(1);
        final String[] parameter = pattern.split("=");
        if (parameter.length <= 1)
                    throw new IllegalArgumentException("Illegal condition: " + pattern);
        final String key = parameter[0];
        final String value = parameter[1];

        for (final Object keyTree : items.keySet()) {
            final Object branch = items.get(keyTree);

            if (!(branch instanceof Hashtable))
                continue;

            final Hashtable<?,?> leaf = (Hashtable<?,?>)branch;
            if (leaf.containsKey(key)) {
                final Object data = leaf.get(key);
                if (data instanceof String) {
                    if (data.equals(value))
                        result.put(keyTree, branch);
                }
                else if (data instanceof Double) {
                    if (data.equals(Double.valueOf(value)))
                        result.put(keyTree, branch);
                }
            }
        }
        return result;
    }
}
