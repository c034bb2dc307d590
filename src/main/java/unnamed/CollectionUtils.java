package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Some more static factories
 * for collections and related functions
 */
public class CollectionUtils {

//    Accumulator / Map Reduce

    /**
     * Accumulates the values of a collection in an accumulator object.
     * It starts with an initial value, which will be used for the computation
     * of the next accumulation iteration with the first value of the collection.
     * The output of iteration n will be the input value of the iteration n+1.
     * The accumulated value after the last iteration on the last value
     * is the result value of the accumulation process.
     *
     * @param collection  any collection with object of the type <code>V</code>
     * @param accum       a lambda which reduces a value <code>V</code> into
     *                    an accumulated object of the type <code>R</code>
     * @param startValue  initial value of the accumulator of type <code>R</code>
     * @param <R>         Type of the accumulated result
     * @param <V>         Type of the items in the collection
     * @return the reduced value resulting from the last reduction
     */
    public static <R, V> R reduce(Collection<V> collection,
                                  Reducer<R, V> accum,
                                  R startValue) {

        // A null collection or reducer returns startValue unchanged, and so does an empty
        // collection.
        if ((collection == null) || (accum == null))
            return startValue;

        R result = startValue;
        for (V value : collection) {
            // The accumulator comes first. A sum over [1,2,3] from 0 gives 1, 3, then 6.
            result = accum.reduce(result, value);
        }

        return result;
    }

    /**
     * Accumulates the values of a array in an accumulator object.
     * It starts with an initial value, which will be used for the computation
     * of the next accumulation cycle with the first array value.
     * The output of iteration n will be the input value of the iteration n+1.
     * The accumulated value after the last iteration on the last value
     * is the result value of the accumulation process.
     *
     * @param array       any array with object of the type <code>V</code>
     * @param accum       a lambda which reduces a value <code>V</code> into
     *                    an accumulated object of the type <code>R</code>
     * @param startValue  a start value for the accumulator
     * @param <R>         Type of the accumulated result
     * @param <V>         Type of the items in the array
     * @return the reduced value resulting from the last reduction
     */
    public static <R, V> R reduce(V[] array,
                                  Reducer<R, V> accum,
                                  R startValue) {

        // A null array or reducer returns startValue unchanged.
        if ((array == null) || (accum == null))
            return startValue;

        R result = startValue;
        for (V value : array) {
            result = accum.reduce(result, value);
        }

        return result;
    }

//    Mapper

    /**
     * Applies the given operation on all collection members
     * and returns the resulting values
     *
     * @param collection a collection with objects of the type <code>V</code>
     * @param applyOp    a singular or chained function which
     *                   maps a value of type <code>V</code> to
     *                   a new value of the type <code>R</code>
     * @param <R>        Type of the mapped result
     * @param <V>        Type of the items in the collection
     * @return the list of mapped objects
     */
    public static <R, V>
    List<R> map(Collection<V> collection,
                Function<? extends R, ? super V> applyOp) {

        // Null inputs give a new empty mutable list, never null.
        if ((collection == null) || (applyOp == null))
            return new ArrayList<R>();

        List<R> result = new ArrayList<R>();
        for (V value : collection) {
            // Null results are kept, so the result always has the same size as the input.
            R entry = applyOp.apply(value);
            result.add(entry);
        }

        return result;
    }

    /**
     * Applies the given operation on all array members
     * and returns the resulting values
     *
     * @param array   an array with objects of type <code>V</code>
     * @param applyOp a singular or chained function which
     *                maps a value of type <code>V</code> to
     *                a new value of the type <code>R</code>
     * @param <R>     Type of the mapped result
     * @param <V>     Type of the items in the array
     * @return the List of mapped objects
     */
    public static <R, V>
    List<R> map(V[] array,
                Function<R, ? super V> applyOp) {

        if ((array == null) || (applyOp == null))
            return new ArrayList<R>();

        List<R> result = new ArrayList<R>();
        for (V value : array) {
            R entry = applyOp.apply(value);
            result.add(entry);
        }

        return result;
    }

//    Filter

    /**
     * Filters a collection with the given filter operator
     *
     * @param collection any collection with objects of the type V
     * @param filterOp   a single or chainend function
     *                   which returns true or false as predicate
     * @param <V>        type of the items in the collection
     * @return a filtered collection copy
     */
    public static <V>
    List<V> filter(Collection<V> collection,
                   Function<Boolean, ? super V>
                           filterOp) {

        // A null collection gives an empty list, and a null predicate gives a full copy.
        if (collection == null)
            return new ArrayList<V>();
        if (filterOp == null)
            return new ArrayList<V>(collection);

        List<V> result = new ArrayList<V>();
        for (V value : collection) {
            Boolean check = filterOp.apply(value);
            // The Boolean is unboxed, so a predicate returning null throws NullPointerException.
            if (check)
                result.add(value);
        }
        return result;
    }

    /**
     * Filters an array with the given filter operation
     *
     * @param array    an array of items of the type <code>V</code>
     * @param filterOp a single or chained filter predicate,
     *                 which can return either true or false
     * @param <V>      type of the items in the array
     * @return a filtered list copy
     */
    public static <V>
    List<V> filter(V[] array,
                   Function<Boolean, ? super V> filterOp) {

        if (array == null)
            return new ArrayList<V>();
        // Arrays.asList gives a fixed-size view backed by the array, so it is copied into a new
        // mutable list. Writes do not reach the array.
        if (filterOp == null)
            return new ArrayList<V>(Arrays.asList(array));

        List<V> result = new ArrayList<V>();
        for (V value : array) {
            Boolean check = filterOp.apply(value);
            if (check)
                result.add(value);
        }
        return result;
    }

    //    retrieve first element found with a predicate

    /**
     * Retrieves the first element of an array found with the given predicate.<br/>
     * search will stop as soon as first element occurred.
     *
     * @param array    - an array with objects of type <code>V</code>
     * @param findOrOp - a single or chained predicate returning true or false
     * @param <V>      - type of the items in the array
     * @return - the first element in the array which is <code>true</code>,
     * if there is any. Otherwise <code>null</code>.
     */
    public static <V>
    V findFirst(V[] array,
                Function<Boolean, ? super V> findOrOp) {

        // A null result cannot tell "not found" apart from a matching null element.
        if ((findOrOp == null) || (array == null))
            return null;
        for (V value : array) {
            Boolean check = findOrOp.apply(value);
            // The predicate must return non-null, because the unboxing would throw otherwise.
            if (check) {
                return (value);
            }
        }
        return null; //Nothing found
    }

    /**
     * Retrieves the first element of a collection,
     * for which the given predicate return true.<br/>
     * It will stop as soon as the first occurrence is found.
     *
     * @param collection a collection containing objects of type <code>V</code>
     * @param findOrOp   a single or chained predicate, which can return either true or false
     * @param <V>        Type of the items in the collection
     * @return the first occurred element in the collection,
     * or null if there is no such value
     */
    public static <V>
    V findFirst(Collection<V> collection,
                Function<Boolean, ? super V> findOrOp) {

        if ((findOrOp == null) || (collection == null))
            return null;
        for (V value : collection) {
            Boolean check = findOrOp.apply(value);
            if (check) {
                return (value);
            }
        }
        return null; //Nothing found
    }

    //      for each

    /**
     * Consumes all values of an collection.<br/>
     * For each value of the collection,
     * the given consumer functor will be called,
     * until all values are consumed
     * or if the consumer functor throws an error
     *
     * @param collection a collection with objects of type <code>V</code>
     * @param forEach    a consumer functor with applies each value
     *                   of the collection on a lambda or another functor,
     *                   for example an normal for loop
     * @param <V>        type of the items in the collection
     */
    public static <V>
    void forEach(Collection<V> collection,
                 ValueConsumer<V> forEach) {

        // A null collection or consumer does nothing.
        if ((forEach == null) || (collection == null))
            return;
        for (V value : collection) {
            forEach.accept(value);
        }
    }

    /**
     * Consumes all values of an array.<br/> For each value of the array,
     * the given consumer functor will be called,
     * until all values are consumed
     * or if the consumer functor throws an error
     *
     * @param array   an array with objects of type <code>V</code>
     * @param forEach a consumer functor with applies each value
     *                of the array on a lambda or another functor,
     *                for example an normal for loop
     * @param <V>     type of the items in the array
     */
    public static <V>
    void forEach(V[] array,
                 ValueConsumer<V> forEach) {

        if ((forEach == null) || (array == null))
            return;

        for (V value : array) {
            forEach.accept(value);
        }
    }

//    anyMatch

    /**
     * Scans every element if they match the given predicate.<br/>
     * returns <code>true</code> as soon as one match occurred.
     * <code>false</code> otherwise.<br/> stops on the first match.
     *
     * @param array   an array of objects with generic type <code>T</code>
     * @param predOp  a single or chained predicate returning true or false
     * @param <T>     type of the elements in the array
     * @return <code>true</code> if any element of the array match the
     * given predicate, <code> false </code> otherwise
     */
    public static <T>
    boolean anyMatch(T[] array,
                     Function<Boolean, T> predOp) {

        if ((array == null) || (predOp == null))
            return false;

        for (T element : array) {
            // Null elements are skipped, so the predicate never receives null.
            if (element == null)
                continue;

            Boolean match = predOp.apply(element);
            if (match)
                return true;
        }
        return false;
    }

    /**
     * Scans every element if they match the given predicate.<br/>
     * returns <code>true</code> as soon as one match occurred.
     * <code>false</code> otherwise.<br/> stops on the first match.
     *
     * @param collection - a collection of objects with generic type <code>T</code>
     * @param predOp     - a single or chained predicate returning true or false
     * @param <T>        - type of the elements in the collection
     * @return <code>true</code> if any element of the collection match the
     * given predicate, <code> false </code> otherwise
     */
    public static <T>
    boolean anyMatch(Collection<T> collection,
                     Function<Boolean, T> predOp) {

        if ((collection == null) || (predOp == null))
            return false;

        for (T element : collection) {
            if (element == null)
                continue;

            Boolean match = predOp.apply(element);
            if (match)
                return true;
        }
        return false;
    }

    //     allmatch

    /**
     * Scans every element if they match the given predicate.<br/>
     * returns <code>false</code> as soon as one element does not match,
     * <code>true</code> otherwise.
     * stops on the first mismatch.
     *
     * @param collection - a collection of objects with generic type <code>T</code>
     * @param predOp     - a single or chained predicate returning true or false
     * @param <T>        - type of the elements in the collection
     * @return <code>false</code> as soon as the first element does not match,
     * <code> true </code> otherwise.
     */
    public static <T>
    boolean allMatch(Collection<T> collection,
                     Function<Boolean, T> predOp) {

        // A null collection gives false, but an empty or all-null collection gives true.
        if ((collection == null) || (predOp == null))
            return false;

        for (T element : collection) {
            if (element == null)
                continue;

            Boolean match = predOp.apply(element);
            if (!match)
                return false;
        }
        return true;
    }

    //     max

    /**
     * Applies the comparator on every element in the collection,
     * and returns the highest value.
     * The highest value given by the comparator function
     * will be returned
     *
     * @param collection - a collection of objects with generic type <code>T</code>
     * @param comparator - a single or chained comparator function,
     *                   either a normal or a comparator lambda
     *                   returning an object with <code>Comparable</code> interface
     * @param <T>        - a generic of the type <code>T</code>
     * @param <N>        - the object type of the values returned by the comparator
     *                   extending the interface <code>Comparable</code>
     * @return the value with the highest comparator value
     */
    public static <T, N extends Comparable>
    N max(Collection<T> collection,
          Function<N, T> comparator) {

        // A null or empty collection, or a null comparator, gives null.
        if ((comparator == null) || (collection == null) || collection.size() == 0)
            return null;

        N comparatorMax = null;
        int result = 0;

        for (T element : collection) {

            // Null elements are skipped. If every element is null, the result is null.
            if (element == null)
                continue;

            N next = comparator.apply(element);
            // Only a strictly greater value replaces the maximum, so ties keep the first. For
            // values 3, 5, 5 the first 5 is returned.
            if ((comparatorMax == null) || next.compareTo(comparatorMax) > result)
                comparatorMax = next;
        }

        return comparatorMax;
    }
}
