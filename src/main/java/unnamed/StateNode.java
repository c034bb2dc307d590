package unnamed;

import java.util.List;

/**
 * Common interface all state controller share, no matter if they have views themselves.
 */
public interface StateNode {

    /**
     * Called by StateContainer.addChild before the node is added to its parent's list.
     */
    void onAttach();

    public void onPause(final int stateId);

    /**
     * Callback method once this state controller is destroyed.
     *
     * @param id the state id
     */
    public void onDestroy(int id);

    /**
     * Callback method once the in transition is complete.
     *
     * @param id the state id
     */
    public void onInTransitionComplete(final int id, final Object message);

    /**
     * Callback once this state controller is removed
     *
     * @param id the state id
     */
    public void onRemove(int id);

    /**
     * Receives the resumed state id and a message that StateContainer passes through unchanged.
     */
    public void onResume2(int stateId, final Object message);

    /**
     * Returns a flat {@link java.util.List} of the node's descendants.
     *
     * @return a flat {@link java.util.List} of the node's descendants.
     */
    public List<StateNode> getDescendants();
}
