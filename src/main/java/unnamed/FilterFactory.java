package unnamed;

import java.util.List;

/**
 * Some more static factories<br/>
 * to create common filter functions
 */
public class FilterFactory {

    /**
     * creates a filter for not null objects.
     * Returns true if the object value is not null
     * @return the filter predicate
     */
    public static Function<Boolean, Object> notNull() {
        return new Function<Boolean, Object>() {
            @Override
            public Boolean apply(Object value) {
                return check(value);
            }

            public Boolean check(Object value) {
                // True only for non-null values.
                return (value != null) ? true : false;
            }
        };
    }

    /**
     * creates a filter for objects which are not in a given list.
     * Returns true if the object is not in the given list.
     * @param list of items.
     * @return the filter predicate
     */
    public static <T> Function<Boolean, T>
    notInList(final List<? extends T> list) {
        return new Function<Boolean, T>() {
            @Override
            public Boolean apply(T value) {
                return check(value);
            }

            public Boolean check(T value) {
                // Membership uses equals(). A null list throws on the first apply.
                return !list.contains(value);
            }
        };
    }

    /**
     * Creates a filter for Strings with a given search term.
     * Returns true if the string value is starting with the searchterm.
     * @param searchTerm with which the string will be compared.
     * @param equals true if the strings should be equal or not equal.
     * @return the filter predicate.
     */
    public static Function<Boolean, String> startsWithFilter(final String searchTerm,
                                                                 final boolean equals) {
        return new Function<Boolean, String>() {
            @Override
            public Boolean apply(String value) {
                // equals=false inverts the test. For term "ab", "abc" gives false and "xyz" gives
                // true. A null value throws NullPointerException.
                return (value.startsWith(searchTerm)) ? equals : !equals;
            }
        };
    }

    /**
     * Creates a filter for Equals() for any class which has searchable terms to identify it.
     * Returns true if the value equals the search object.
     * @param searchObject with modifiable values.
     * @return the filter predicate.
     */
    public static <T> Function<Boolean, T> equalsFilter(final T searchObject) {
        return new Function<Boolean, T>() {
            @Override
            public Boolean apply(T value) {
                return check(value);
            }

            public Boolean check(T value) {
                // A null value matches only a null searchObject. Otherwise searchObject.equals is
                // not consulted, only value.equals.
                return (value != null) ? value.equals(searchObject) : searchObject == null;
            }
        };
    }


    /**
     *  List transformer to return the first element
     */
    public static <V> Function<V, List<V>> firstElement() {
        return new Function<V, List<V>>() {
            @Override
            public V apply(List<V> list) {
                // A null or empty list gives null, the same as a list whose first element is null.
                return (list != null && list.size() > 0) ? list.get(0) : null;
            }
        };
    }

}
