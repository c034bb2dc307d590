/*
 * A single-method function turning a T value into an R result.
 */
package unnamed;

public interface Transformer<T,R> {

	R transform(T object);
	
}
