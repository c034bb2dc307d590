/*
 * Forwards at most the first count items and then cancels the source, so a source that checks its
 * active flag stops producing.
 */
package unnamed;

public class TakeStream<T> extends Stream<T> {
    private final Stream<T> source;
    private final int count;

    public TakeStream(final Stream<T> source, final int count) {
        this.source = source;
        this.count = count;
    }

    public void subscribe(final StreamSink<T> sink) {
        super.subscribe(sink);
        this.source.subscribe(new StreamSink<T>() {
            private int taken = 0;

            @Override
            public void onNext(T next) {
                // The post-increment compares the old value: with count 2 the first two items pass
                // and taken reaches 2, triggering cancel; any item a source still delivers
                // afterwards is dropped.
                if (taken++ < count) {
                    sink.onNext(next);
                }
                if (taken >= count) {
                    source.cancel();
                }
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
