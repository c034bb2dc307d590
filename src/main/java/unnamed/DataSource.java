package unnamed;

/**
 * Indexed items; get2 takes a zero-based index below size().
 */
public interface DataSource<T> {

	T get2(int index);
	int size();
	T[] toArray();

}
