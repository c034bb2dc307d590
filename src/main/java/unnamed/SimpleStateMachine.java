/*
 * Keeps states keyed by id and one current state, moves between them and routes messages. addState
 * binds a state to this machine. transitionTo pauses the current state and enters the next one,
 * passing it the previous id. dispatchEvent hands a message first to the current state and then to
 * each registered listener. scheduleEvent sends a message later along the same path.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public class SimpleStateMachine<T extends ComponentProvider> {

    private State<T> current;
    /**
     * Keys are the id as text, so getState must build the key the same way.
     */
    Hashtable<String, State<T>> states = new Hashtable<String, State<T>>();
    Vector<StateMessageListener> listeners = new Vector<StateMessageListener>();

    private final T owner;

    public SimpleStateMachine(T owner) {
        this.owner = owner;
    }

    public void addState(int stateId, State<T> state) {
        state.attach(this, stateId);
        states.put("" + stateId, state);
    }

    public State<T> getState(int stateId) {
        return (State) states.get("" + stateId);
    }

    /**
     * transition to the state with passed Id
     *
     * @param stateId the id of the next state
     * @param data the data passed to the next state
     */
    public void transitionTo(int stateId, Object data) {
        State<T> next = getState(stateId);
        if (next == null) {
            // An unknown id fails before the current state is touched, so nothing is paused.
            throw new NullPointerException("State not found!");
        }
        State<T> prev = current;

        if (prev != null) {
            prev.onPause(stateId);
        }
        // -1 tells the entered state that there was no previous one, as on the first transition.
        int prevId = -1;
        if (prev != null) {
            prevId = prev.getStateId();
        }
        current = next;
        if (current != null) {
            current.onEnter2(prevId, data);
        }
    }

    /** Callers' names for {@link #transitionTo} and {@link #dispatchEvent}. */
    public void enterState(int stateId, Object data) {
        transitionTo(stateId, data);
    }

    public void dispatch(StateMessage msg) {
        dispatchEvent(msg);
    }

    public void dispatchEvent(StateMessage msg) {
        if (current != null) {
            current.onEvent(msg);
        }
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            StateMessageListener l = listeners.get(i);
            if (l != null) {
                l.onEvent(msg);
            }
        }
    }

    public Cancelable scheduleEvent(StateMessage msg, long delay) {
        return Scheduler.scheduleWithToken(owner.getInput(), new StateMessageListener() {
            @Override
            public void onEvent(StateMessage msg) {
                dispatchEvent(msg);
            }
        }, msg, delay);
    }
}
