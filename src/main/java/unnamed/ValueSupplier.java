package unnamed;

/**
 * Represents a getter.
 * Can be simplified with a lambda expression
 */
public interface ValueSupplier<P> {
    /**
     * Get the value.
     * @return the value of type P
     */
    P get();
}
