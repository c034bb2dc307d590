package unnamed;

/**
 * Reducers, which are applied to an accumulator with Type T containing values of type V
 *
 * @param <T> class Type of the accumulators elements
 * @param <V> class Type of the object, which will be applied to the accumulator
 */
public interface Reducer<T, V> {

    /**
     * Reduces a value of type V to the accumulator
     * @param _accum - the accumulator of type T
     * @param _value - a value of the type V which will be reduced with the accumulator
     * @return - the reduced accumulator
     */
    T reduce(T _accum, V _value);
}
