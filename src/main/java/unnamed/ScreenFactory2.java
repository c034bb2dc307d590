package unnamed;

/**
 * Creates the screen for a numeric screen id.
 */
public interface ScreenFactory2 {
	StateBase createScreen(int screenID);
}
