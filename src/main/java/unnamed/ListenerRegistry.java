package unnamed;

/**
 * StateContainer keeps listeners in a set, so adding one twice has no effect.
 */
public interface ListenerRegistry {
    /**
     * Adds a listener
     * @param listener the listener
     */
    public void addListener(final StateListener listener);
}
