/*
 * Forwards only the first item for each key computed by keyExtractor and drops later items whose
 * key equals one already seen; for example, keyed by string length, a, bb, c yields a and bb.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class DistinctByStream<T, K> extends Stream<T> {
    private final Stream<T> source;
    private final Function<K, ? super T> keyExtractor;

    public DistinctByStream(final Stream<T> source,
                            final Function<K, ? super T> keyExtractor) {
        this.source = source;
        this.keyExtractor = keyExtractor;
    }

    @Override
    public void subscribe(final StreamSink<T> sink) {
        super.subscribe(sink);
        source.subscribe(new StreamSink<T>() {
            // A new set per subscription, so each subscriber deduplicates independently; it keeps
            // every key until the stream ends.
            Set<K> seenKeys = new HashSet<>();

            @Override
            public void onNext(T next) {
                final K key = keyExtractor.apply(next);
                if (!seenKeys.contains(key)) {
                    seenKeys.add(key);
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
