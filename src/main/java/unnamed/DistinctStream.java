/*
 * Forwards each item the first time it appears, judged by equals and hashCode through a HashSet,
 * and drops repeats; order of first appearance is kept.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class DistinctStream<T> extends Stream<T> {
    private final Stream<T> source;

    public DistinctStream(final Stream<T> source) {
        this.source = source;
    }

    @Override
    public void subscribe(final StreamSink<T> sink) {
        super.subscribe(sink);
        source.subscribe(new StreamSink<T>() {
            // Created per subscription; a null item passes once, since a HashSet holds one null.
            Set<T> seen = new HashSet<>();

            @Override
            public void onNext(T next) {
                if (!seen.contains(next)) {
                    seen.add(next);
                    sink.onNext(next);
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
