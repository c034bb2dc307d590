package unnamed;

/**
 * Interface to handle data from a {@link Stream}.
 *
 * <p>{@link #onNext(Object)} is called for each item the {@link Stream} delivers,
 * and {@link #onComplete()} once the source has no more data to provide.
 *
 * @param <T> the type of the individual data delivered to this sink
 */
public interface StreamSink<T> {

    /**
     * The streams shown call this even after a cancel, once delivery stops.
     */
    void onComplete();

    void onNext(T next);
}
