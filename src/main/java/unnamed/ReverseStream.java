/*
 * Buffers every upstream item and emits nothing until the source completes, then replays them last
 * to first, so a, b, c arrives as c, b, a.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ReverseStream<T> extends Stream<T> {
    private final Stream<T> source;

    public ReverseStream(final Stream<T> source) {
        this.source = source;
    }

    @Override
    public void subscribe(final StreamSink<T> sink) {
        super.subscribe(sink);
        source.subscribe(new StreamSink<T>() {
            List<T> items = new ArrayList<>();

            @Override
            public void onNext(T next) {
                items.add(next);
            }

            @Override
            public void onComplete() {
                for (int i = items.size() - 1; i >= 0; --i) {
                    // isActive here is this ReverseStream's flag; cancelling it stops the replay
                    // early, but onComplete is still sent.
                    if (!isActive()) {
                        break;
                    }
                    sink.onNext(items.get(i));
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
