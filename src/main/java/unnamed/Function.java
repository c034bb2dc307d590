package unnamed;

/**
 * Represents a function: One generic parameter is the input type and the other one is the output type.<br/>
 * Can be simplified with a lambda expression
 */
public interface Function<R, P> {
    /**
     * Applies a function on a P parameter and returns the R result.
     * @param _parameter a value of the input type P
     * @return the result value of type R
     */
    R apply(P _parameter);
}
