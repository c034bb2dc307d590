package unnamed;

import java.util.Arrays;
import java.util.Collection;

/**
 * Class for using objects as data source for list data models.
 */
public class ArrayDataSource<T> implements DataSource<T> {

	private final T items[];

	/**
	 * Initializes an array with data taken from the root model.
	 * @param arrayKey The key pointing to an array or collection in the root model.
	 */
	public static ArrayDataSource fromModel(String arrayKey) {
		// A null entry or any type other than array or Collection throws IllegalArgumentException.
		Object data = DataModel.getRootModel().get(arrayKey);
		if (data instanceof Object[]) {
			return new ArrayDataSource((Object[]) data);
		} else if (data instanceof Collection) {
			return fromCollection((Collection) data);
		} else {
			throw new IllegalArgumentException("Only Model entries of type array or list are supported");
		}
	}

	/**
	 * Initializes an array list with data from the collection
	 * @param arrayList
	 * @param type left out by callers; the compiler passes an empty array of T, so the backing array is a real T[]
	 */
	@SafeVarargs
	public static <T> ArrayDataSource<T> fromCollection(Collection<T> arrayList, T... type) {
		return new ArrayDataSource<T>(arrayList.toArray(Arrays.copyOf(type, 0)));
	}

	/**
	 * Initializes an array list with data from the given array
	 * @param items
	 */
	public ArrayDataSource(T[] items) {
		// The array is kept as given, so later changes to it show through this source.
		this.items = items;
	}

	@Override
	public int size() {
		return this.items.length;
	}

	@Override
	public T get2(int index) {
		// Out-of-range indexes throw, and the message carries both the index and the length.
		if(index >= this.items.length || index < 0) {
			String errorMessage = "Index: " + index + "; length: " + this.items.length;
			throw new ArrayIndexOutOfBoundsException(errorMessage);
		}
		return this.items[index];
	}

	@Override
	public T[] toArray() {
		// Returns a copy, so callers cannot change the items held here.
		return Arrays.copyOf(this.items, this.items.length);
	}

}
