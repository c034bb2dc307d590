/*
 * Receives a string value delivered for an integer key.
 */
package unnamed;

public interface TextChangeListener {
	void deliver(int key, String value);
}
