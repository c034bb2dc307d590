/*
 * Converts each upstream item with mapper and forwards exactly one result per item, nulls
 * included, in upstream order; completion and cancellation pass straight through to the source.
 */
package unnamed;

public class MapStream<OUT, T> extends Stream<OUT> {
    private final Stream<T> source;
    private final Function<? extends OUT, ? super T> mapper;

    public MapStream(final Stream<T> source,
                     final Function<? extends OUT, ? super T> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    public void subscribe(final StreamSink<OUT> sink) {
        // Marks this stream active before subscribing upstream, since a source such as fromArray
        // delivers items during its own subscribe call.
        super.subscribe(sink);
        source.subscribe(new StreamSink<T>() {
            @Override
            public void onNext(T next) {
                sink.onNext(mapper.apply(next));
            }

            @Override
            public void onComplete() {
                sink.onComplete();
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        source.cancel();
    }
}
