package unnamed;

/**
 * All callbacks are empty defaults, so subclasses override only what they need; StateContainer
 * calls them after its children.
 */
public abstract class StateListener {
    /**
     * Called when the state is paused
     *
     * @param stateId  the state id
     */
    public void onPause(int stateId) {
    }

    /**
     * Called when the state is entered (before its views are shown and it is resumed)
     *
     * @param stateId the state id
     */
    public void onEnter(int stateId, Object message) {
    }

    /**
     * Called when the state is left
     *
     * @param stateId the state id
     */
    public void onLeave(int stateId) {
    }

    /**
     * Called when the in transition is complete
     *
     * @param stateId the state id
     */
    public void onInTransitionComplete(int stateId, Object message) {
    }

    /**
     * Called when the state is resumed
     *
     * @param stateId the state id
     */
    public void onResume2(int stateId, final Object message) {

    }

    /**
     * Callback once this state controller is removed
     *
     * @param stateId the state id
     */
    public void onRemove(int stateId) {

    }

    /**
     * Callback once this state controller is destroyed
     *
     * @param id the state id
     */
    public void onDestroy(int id) {
    }
}
