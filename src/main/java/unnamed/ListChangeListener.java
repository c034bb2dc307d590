/*
 * Callbacks for a list held under a key. They report ranges inserted, removed or changed by start
 * position and count, and single values inserted or removed at an index.
 */
package unnamed;

public interface ListChangeListener {
	void onInserted(final String key, final int startPosition, final int itemCount);
	void onValueInserted(final String key, final int index, final Object value, final int countOfSameValue);
	void onRemoved(final String key, final int startPosition, final int itemCount);
	void onValueRemoved(final String key, final int index, final Object value, final int countOfSameValue);
	void onChanged(final String key, final int startPosition, final int itemCount);
}
