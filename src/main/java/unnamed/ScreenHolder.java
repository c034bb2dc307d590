package unnamed;

/**
 * Gives access to the StateBase screen that an object holds.
 */
public interface ScreenHolder {
    public StateBase getScreen();
}
