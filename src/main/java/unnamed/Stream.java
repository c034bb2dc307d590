package unnamed;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base class for stream-based implementations. Stream-based operations are lazy:
 * operations like {@link #filter(Condition)}, {@link #map(Function)} or
 * {@link #take(int)} only wrap the stream, and no data flows until
 * {@link #subscribe(StreamSink)} is called.
 *
 * <p>This library provides helper functions in the {@link Streams} static factory class
 * to assist in creating streams based on the type of data source.</p>
 *
 * @param <T> the type of class that contains that actual "stream" item
 */
public abstract class Stream<T> {
    /**
     * Set on subscribe and cleared by cancel. Sources check it between items.
     */
    private boolean active;

    /**
     * Filter data from an incoming stream to return a new {@link Stream} containing a subset
     * of the source data.
     *
     * @param predicate the test to apply to each item in the input stream
     * @return a new {@link Stream} object that is the result of applying
     * {@link Condition#test(Object)} to every object in the current stream.
     */
    public Stream<T> filter(final Condition<T> predicate) {
        // A null predicate keeps every item by returning this stream unchanged.
        if (predicate == null) {
            return this;
        }
        return new FilterStream<>(this, predicate);
    }

    /**
     * Filter data from an incoming stream to return a new {@link Stream} containing a subset
     * of the source data.
     *
     * @param expression whether the filter is applied at all
     * @param predicate the test to apply to each item in the input stream
     * @return a new {@link Stream} object that is the result of applying
     * {@link Condition#test(Object)} to every object in the current stream.
     */
    public Stream<T> filterIf(final boolean expression, final Condition<T> predicate) {
        // A false expression skips the filter even when the predicate is non-null.
        if (!expression) {
            return this;
        }
        if (predicate == null) {
            return this;
        }
        return new FilterStream<>(this, predicate);
    }

    /**
     * Returns a new {@link Stream} object that is the result of removing null items from this
     * stream.
     *
     * @return a new {@link Stream} object that filters out null items from this stream
     */
    public Stream<T> filterNonNull() {
        return new FilterStream<>(this, new Condition<T>() {
            @Override
            public boolean test(final T value) {
                return value != null;
            }
        });
    }

    /**
     * Maps each element of the stream to another object using the provided {@link Function}.
     *
     * @param transform a function to apply to each element
     * @param <OUT> the type of the output objects
     * @return a new {@link Stream} object
     */
    public <OUT> Stream<OUT> map(final Function<OUT, T> transform) {
        // Unlike the other operators, a null transform is rejected instead of ignored.
        if (transform == null) {
            throw new NullPointerException("transform function must not be null");
        }
        return new MapStream<>(this, transform);
    }

    /**
     * Executes the given action for each element in the stream.
     *
     * @param action a valid {@link ValueConsumer} to process the item
     * @return a new {@link Stream} object
     */
    public Stream<T> peek(final ValueConsumer<T> action) {
        // A null action returns this stream unchanged.
        if (action == null) {
            return this;
        }
        return new PeekStream<>(this, action);
    }

    /**
     * Returns a new {@link List} object containing all of the elements of this stream.
     *
     * @return a new {@link List} object
     */
    public List<T> toList() {
        final List<T> list = new ArrayList<>();
        // The list holds what was delivered while subscribe ran. Every stream here delivers
        // synchronously, so the list is complete when returned.
        subscribe(new StreamSink<T>() {
            @Override
            public void onNext(T value) {
                list.add(value);
            }

            @Override
            public void onComplete() {
            }
        });
        return list;
    }

    /**
     * Returns the first element of this stream, or {@code null} if the stream is empty.
     *
     * @return the first element of this stream
     */
    public T blockingFirst() {
        // The collector cancels this stream after the first item, so sources that check isActive
        // stop early. An empty stream yields null, as does a null first item.
        final ValueCollector<T> collector = new ValueCollector<>(this, false /*keepLast*/, null);
        subscribe(collector);
        return collector.getValue();
    }

    /**
     * Callers' names: first/firstOrNull are blockingFirst, filterNotNull/withoutNulls filterNonNull,
     * sortBy sortedByNaturalKey, forEach peek.
     */
    public T first() {
        return blockingFirst();
    }

    public T firstOrNull() {
        return blockingFirst();
    }

    public Stream<T> filterNotNull() {
        return filterNonNull();
    }

    public Stream<T> withoutNulls() {
        return filterNonNull();
    }

    public Stream<T> sortBy(final Function<Comparable, T> key) {
        return sortedByNaturalKey(key);
    }

    public Stream<T> forEach(final ValueConsumer<T> action) {
        return peek(action);
    }

    /**
     * Reverses the order of items of a stream and returns a new {@link Stream} containing those
     * items.
     *
     * <p><strong>Note:</strong> This operation needs to collect a copy of all of the data from
     * the source stream and so may cause an out-of-memory exception if the amount of data from the
     * source stream is large.</p>
     *
     * @return a new {@link Stream} object
     */
    public Stream<T> reverse() {
        return new ReverseStream<>(this);
    }

    /**
     * Sorts the given elements using the provided {@link Comparator} and then returns
     * a new {@link Stream} containing the sorted elements.
     *
     * <p><strong>Note:</strong> This operation needs to collect a copy of all of the data from
     * the source stream and so may cause an out-of-memory exception if the amount of data from the
     * source stream is large.</p>
     *
     * @param comparator the comparator to use to order the elements
     * @return a new {@link Stream} object
     */
    public Stream<T> sorted(final Comparator<T> comparator) {
        if (comparator == null) {
            return this;
        }
        return new SortedStream<>(this, comparator);
    }

    /**
     * Returns a {@link Comparator} object that compares two objects using their "natural"
     * method and -- if either object is {@code null} -- will put the null value last in the
     * order. This is useful when sorting streams if the addition of null values is possible.
     *
     * @param <V> the type of objects that may be sorted by the returned {@link Comparator}.
     * @return a new {@link Comparator} object
     */
    public static <V extends Comparable> Comparator<V> naturalOrderNullsLast() {
        return new Comparator<V>() {
            @Override
            public int compare(V first, V second) {
                // Null sorts after any non-null value. For example, 3, null, 1 sorts to 1, 3,
                // null.
                return compareNullsLast(first, second);
            }

            public @SuppressWarnings("unchecked") int compareNullsLast(V a, V b) {
                if (a == null) {
                    return b == null ? 0 : 1;
                }
                if (b == null) {
                    return -1;
                }
                return a.compareTo(b);
            }
        };
    }

    /**
     * Sort elements of the {@link Stream} by a {@link Comparable} key using the key's natural
     * order, with null keys last, and return a new {@link Stream} containing the sorted items.
     *
     * <p><strong>Note:</strong> This operation needs to collect a copy of all of the data from
     * the source stream and so may cause an out-of-memory exception if the amount of data from the
     * source stream is large.</p>
     *
     * @param key the transform function that returns the key to use to sort the items
     *                          of the stream
     * @return a new {@link Stream} object
     */
    public Stream<T> sortedByNaturalKey(final Function<Comparable, T> key) {
        if (key == null) {
            return this;
        }
        return sortedByKey(key, naturalOrderNullsLast());
    }

    /**
     * Sorts the given elements according to the sort key, which in turn is sorted
     * according to the provided comparator. This method returns a new {@link Stream}
     * containing the sorted elements.
     *
     * <p><strong>Note:</strong> This operation needs to collect a copy of all of the data from
     * the source stream and so may cause an out-of-memory exception if the amount of data from the
     * source stream is large.</p>
     *
     * @param key the transform function that returns the key to use to sort the items
     *                          of the stream
     * @param comparator the function that determines the sort order
     * @param <V> the type of the sort key
     * @return a new {@link Stream} object
     */
    public <V> Stream<T> sortedByKey(final Function<V, T> key, final Comparator<? super V> comparator) {
        if (key == null) {
            return this;
        }
        return sorted(new Comparator<T>() {
            @Override
            public int compare(T first, T second) {
                // A null item gets a null key, and null keys sort last. Two null keys compare
                // equal, so their relative order is left to the sort.
                V v1 = null;
                if (first != null) {
                    v1 = key.apply(first);
                }
                V v2 = null;
                if (second != null) {
                    v2 = key.apply(second);
                }
                if (v1 == null) {
                    if (v2 != null) {
                        return 1;
                    }
                    return 0;
                } else if (v2 == null) {
                    return -1;
                } else {
                    return comparator.compare(v1, v2);
                }
            }
        });
    }

    /**
     * Returns a stream consisting of the first {@code n} elements from this stream.
     *
     * <p>If this stream contains fewer than {@code n} elements then the whole stream
     * will be returned.
     *
     * @param n the number of elements to take from the front of the stream
     * @return a new {@link Stream} object
     */
    public Stream<T> take(final int n) {
        // An n of zero or less passes nothing through and cancels upstream on the first item.
        return new TakeStream<>(this, n);
    }

    /**
     * Returns a stream consisting of the last {@code n} elements from this stream.
     *
     * <p>If this stream contains fewer than {@code n} elements then the whole stream
     * will be returned.
     *
     * @param n the number of elements to take from the back of the stream
     * @return a new {@link Stream} object
     */
    public Stream<T> takeLast(final int n) {
        return new TakeLastStream<>(this, n);
    }

    /**
     * Returns a {@link Stream} containing only a distinct set of values by calling `equals`
     * on the items in this stream.
     *
     * @return a new {@link Stream} object
     */
    public Stream<T> distinct() {
        return new DistinctStream<>(this);
    }

    /**
     * Returns a {@link Stream} containing only a distinct set of values by calling `equals`
     * on the key generated by the {@code key} function.
     *
     * @param key the mapping function that returns the key for the current value
     * @return a new {@link Stream} object
     */
    public <K> Stream<T> distinctBy(final Function<K, T> key) {
        if (key == null) {
            return distinct();
        }
        return new DistinctByStream<>(this, key);
    }

    /**
     * Subscribes a {@link StreamSink} object to an incoming stream of data. Subclasses
     * should override this method to actually stream data, but should make sure to
     * call {@code super.subscribe(sink)} before anything else so that the sink
     * object can be handled correctly.
     *
     * @param sink the {@link StreamSink} that wants data from a source stream
     */
    public void subscribe(final StreamSink<T> sink) {
        // Resubscribing sets the flag again, so a stream cancelled earlier can deliver data again.
        synchronized (this) {
            active = true;
        }
    }

    /**
     * Stop the underlying stream. After this command the stream won't deliver any more data.
     * The stream becomes active again on the next {@link #subscribe(StreamSink)}.
     */
    public void cancel() {
        synchronized (this) {
            active = false;
        }
    }

    /**
     * Returns whether this stream is still processing data or not.
     *
     * @return true if the stream is still processing or false if the stream
     * has been cancelled
     */
    protected boolean isActive() {
        synchronized (this) {
            return active;
        }
    }

    /**
     * Helper class for collecting values from a stream.
     *
     * @param <Type> the type of data to collect from the stream
     */
    static class ValueCollector<Type> implements StreamSink<Type> {
        /**
         * Holds the kept value, which stays null until a non-null value arrives.
         */
        final Object[] values = new Object[1];
        private final boolean keepLast;
        private Stream<Type> source;
        private ValueConsumer<Type> callback;

        public ValueCollector(Stream<Type> source, boolean keepLast, ValueConsumer<Type> callback) {
            this.keepLast = keepLast;
            this.source = source;
            this.callback = callback;
        }

        @Override
        public synchronized void onNext(Type value) {
            // When keeping the last value, every item overwrites the slot and the source is never
            // cancelled.
            if (keepLast) {
                values[0] = value;
            } else {
                // When keeping the first value, only the first non-null value is kept, and the
                // source is cancelled after each item.
                if (values[0] == null) {
                    values[0] = value;
                }

                if (source != null) {
                    source.cancel();
                }
            }
        }

        @Override
        public synchronized void onComplete() {
            // The source reference is dropped and the callback fires at most once, even if
            // completion is signalled again.
            source = null;
            if (callback != null) {
                callback.accept(getValue());
                callback = null;
            }
        }

        @SuppressWarnings("unchecked")
        public Type getValue() {
            return (Type) values[0];
        }
    }
}
