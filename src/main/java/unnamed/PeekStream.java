/*
 * Runs action on each item and then forwards the same item unchanged, so the action sees items in
 * upstream order before the downstream sink does.
 */
package unnamed;

public class PeekStream<T> extends Stream<T> {
    private final Stream<T> source;
    private final ValueConsumer<? super T> action;

    public PeekStream(final Stream<T> source, final ValueConsumer<? super T> action) {
        this.source = source;
        this.action = action;
    }

    @Override
    public void subscribe(final StreamSink<T> sink) {
        super.subscribe(sink);
        source.subscribe(new StreamSink<T>() {
            @Override
            public void onNext(T next) {
                // If action throws, the item is not forwarded.
                action.accept(next);
                sink.onNext(next);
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
