/*
 * Keeps only the newest count items in a ring buffer while the source runs and, on completion,
 * emits them oldest first. With fewer than count items, start stays 0 and every item is emitted in
 * arrival order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TakeLastStream<T> extends Stream<T> {
    private final Stream<T> source;
    private final int count;

    public TakeLastStream(final Stream<T> source, final int count) {
        this.source = source;
        this.count = count;
    }

    public void subscribe(final StreamSink<T> sink) {
        super.subscribe(sink);
        this.source.subscribe(new StreamSink<T>() {
            // Ring buffer holding the last 'count' items.
            private List<T> buffer = new ArrayList<>();
            private int total = 0;
            private int start = 0;

            @Override
            public void onNext(T next) {
                if (buffer.size() < count) {
                    buffer.add(next);
                } else {
                    // Example with count 3 and items a, b, c, d, e: d overwrites slot 0 and e slot
                    // 1, leaving d, e, c; total ends at 5 and start at 2, so slots 2, 0, 1 emit c,
                    // d, e.
                    buffer.set(total % count, next);
                }
                ++total;
                if (start < (total - count)) {
                    start = (total - count);
                }
            }

            @Override
            public void onComplete() {
                for (int i = start; i < total; ++i) {
                    if (!isActive()) {
                        source.cancel();
                        break;
                    }
                    sink.onNext(buffer.get(i % count));
                }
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
