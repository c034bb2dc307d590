package unnamed;

/**
 * Told of every lifecycle step of every state of a {@link com.rennonex.app.mvc.states.StateMachine}: the state's
 * class name, its id, the data and the other state's id.
 */
public interface StateDebugListener {
    void onEnter(String name, int stateId, Object data, int fromState);

    void onResume(String name, int stateId, Object data, int fromState);

    void onLeave(String name, int stateId, int toState);

    void onRemove(String name, int stateId, int toState);

    void onPause(String name, int stateId, int toState);
}
