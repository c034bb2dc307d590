package unnamed;

import java.util.Collection;

/**
 * Static helper methods to aid generating streams from various sources.
 */
public class Streams {

    /**
     * Generate a {@link Stream} from an array of data.
     *
     * @param source the source array of data
     * @param <TYPE> the data type of the stream
     * @return a new {@link Stream} object that will provide the actual data in the source array
     */
    public static <TYPE> Stream<TYPE> fromArray(final TYPE ... source) {
        return new Stream<TYPE>() {
            @Override
            public void subscribe(final StreamSink<TYPE> sink) {
                super.subscribe(sink);
                // A null array delivers no items but still completes.
                if (source != null) {
                    for (final TYPE item : source) {
                        // Checked before every item, so a cancel from a downstream operator such
                        // as take or blockingFirst stops delivery early.
                        if (!isActive()) {
                            break;
                        }
                        sink.onNext(item);
                    }
                }
                // Sent even after a cancel, so every sink sees completion.
                sink.onComplete();
            }
        };
    }

    /**
     * Generate a {@link Stream} from a collection of data.
     *
     * @param source the source collection of data
     * @param <TYPE> the data type of the stream
     * @return a new {@link Stream} object that will provide the actual data in the source
     * collection
     */
    public static <TYPE> Stream<TYPE> fromCollection(final Collection<TYPE> source) {
        return new Stream<TYPE>() {
            @Override
            public void subscribe(final StreamSink<TYPE> sink) {
                super.subscribe(sink);
                // Each subscribe walks the collection again, so a later subscriber sees any
                // changes made to it in the meantime.
                if (source != null) {
                    for (final TYPE item : source) {
                        if (!isActive()) {
                            break;
                        }
                        sink.onNext(item);
                    }
                }
                sink.onComplete();
            }
        };
    }

    /**
     * Generate a {@link Stream} from a {@link DataSource}.
     *
     * @param source the {@link DataSource} object that will provide data to the stream
     * @param <TYPE> the data type of the stream
     * @return a new {@link Stream} object that will provide the data in the source data source
     */
    public static <TYPE> Stream<TYPE> fromSource(final DataSource<TYPE> source) {
        // toArray is called here, when the stream is built, not at subscribe time.
        return fromArray(source.toArray());
    }
}
