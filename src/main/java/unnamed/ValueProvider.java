package unnamed;

/**
 * This interface provides the basic method to provide any value.
 *
 * @param <T> type of data provided by this interface
 */
public interface ValueProvider<T> {
    /**
     * Providing method of this interface
     *
     * @return the provided value
     */
    T provide();
}
