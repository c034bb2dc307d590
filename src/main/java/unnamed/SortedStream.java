/*
 * Collects all upstream items, sorts them with comparator once the source completes, then forwards
 * them in order followed by onComplete. Nothing reaches the sink before completion, so a source
 * that never completes produces no output.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortedStream<T> extends Stream<T> {
    private final Stream<T> source;
    private final Comparator<? super T> comparator;

    public SortedStream(final Stream<T> source, final Comparator<? super T> comparator) {
        this.source = source;
        this.comparator = comparator;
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
                // Collections.sort is stable, so items the comparator ranks equal keep their
                // arrival order.
                Collections.sort(items, comparator);
                for (T item : items) {
                    // Cancelling this stream during the replay stops forwarding; onComplete still
                    // follows.
                    if (!isActive()) {
                        break;
                    }
                    sink.onNext(item);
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
