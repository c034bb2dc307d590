package unnamed;

/**
 * Extends BooleanFlagStore and adds dispatch of a key with a string value.
 */
public interface ItemEventListener extends BooleanFlagStore {
	void dispatch(int key, String value);

	/** The name some screens use for {@link #dispatch}. */
	default void setText(int key, String value) { dispatch(key, value); }
}
