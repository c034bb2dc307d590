package unnamed;

/**
 * Filter items from an incoming stream using a {@link Condition}.
 *
 * <p>Only those items that match the filter (the result of
 * {@link Condition#test(Object)} {@code true}) will be sent down
 * the processing chain.</p>
 *
 * @param <T> the type of the items in this stream
 */
public class FilterStream<T> extends Stream<T> {
    private final Stream<T> source;
    private final Condition<? super T> predicate;

    /**
     * Create a new {@link Stream} object that retains only the items from
     * the source stream that match the provided predicate.
     *
     * @param source the stream to pull items from
     * @param predicate the predicate used to filter items from the source stream
     */
    public FilterStream(final Stream<T> source,
                        final Condition<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public void subscribe(final StreamSink<T> sink) {
        // Marks this stream active before pulling from the source.
        super.subscribe(sink);
        source.subscribe(new StreamSink<T>() {
            @Override
            public void onNext(T next) {
                // The predicate runs on the subscribing thread for every item, nulls included.
                if (predicate.test(next)) {
                    sink.onNext(next);
                }
            }

            @Override
            public void onComplete() {
                // Completion is forwarded whether or not any item passed.
                sink.onComplete();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        // Forwarding the cancel lets the root source stop its loop, since it checks only its own
        // flag.
        source.cancel();
    }
}
