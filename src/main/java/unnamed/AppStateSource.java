package unnamed;

/**
 * Interface for any source of application state change callbacks.
 */
public interface AppStateSource {

    /**
     * Implementations deliver state changes to each registered listener.
     */
    void registerListener(GameLifecycleListener listener);
}
