/*
 * An indexed, sized item source for lists; get simply forwards to get2.
 */
package unnamed;

public interface DataSource<T> {

	T get2(int index);

	default T get(int index) { return get2(index); }
	int size();
	T[] toArray();

}
