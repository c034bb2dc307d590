package unnamed;

/**
 * Delivers an integer key with a string value in a single call.
 */
public interface ResultListener4 {
	void deliver(int key, String value);
}
