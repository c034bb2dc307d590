/*
 * Supplies the StateStorage that models are saved to and loaded from.
 */
package unnamed;

public interface StorageProvider {
	StateStorage getStorage();
}
