package unnamed;

/**
 * Extends BooleanFlagStore and adds publish of a key with a string value.
 */
public interface ItemPublisher extends BooleanFlagStore {
	void publish(int key, String value);
}
