package unnamed;

/**
 * A Condition can test an object parameter and returns a boolean value.
 * Can be simplified with a lambda expression
 */
public interface Condition<T>
{
    /**
     * evaluates the given object and returns a boolean result.
     * @param _object an object, which can be tested for validity.
     * @return <i>true</i> is checked object is valid. <i>false</i> otherwise
     */
	boolean test(T _object);
}
