package unnamed;

/**
 * Creates the screen for a numeric screen id.
 */
public interface StateFactory {
	StateBase createScreen(int screenID);
}
