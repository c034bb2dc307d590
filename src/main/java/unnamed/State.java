/*
 * Base for a state run by SimpleStateMachine. The machine calls attach when the state is added,
 * onEnter2 on entering (which logs, then runs onEnter) and onPause on leaving (which runs onExit).
 * Subclasses override the empty hooks, and translate resolves keys through the owner's timeline.
 */
package unnamed;

public class State<T extends ComponentProvider>
implements StateMessageListener {

    /**
     * Stays 0 until SimpleStateMachine.addState calls attach.
     */
    private int stateId;
    private SimpleStateMachine machine;
    private final T owner;

    public State(T owner) {
        this.owner = owner;
    }

    /**
     * Logs the concrete class name before the onEnter hook, so a subclass that overrides onEnter
     * keeps the log line.
     */
    public void onEnter2(int from, Object data) {
        LogFacade.info("[CSTATE] enter "+getClass().getName());
        onEnter(from, data);
    }

    /** Runs on entering, inside {@link #onEnter2}. */
    public void onEnter(int from, Object data) {
    }

    /** Runs on leaving, inside {@link #onPause}. */
    public void onExit(int toStateId) {
    }

    /** Callers' names for the owner and for {@link #translate}. */
    public T getGameContext() {
        return owner;
    }

    public String localize(String key) {
        return translate(key);
    }

    public String getLocalizedString(String key) {
        return translate(key);
    }

    public int getStateId() {
        return stateId;
    }

    public void attach(SimpleStateMachine stateMachine, int stateId){
        machine = stateMachine;
        this.stateId = stateId;
    }

    @Override
    public void onEvent(StateMessage msg){
    }

    public SimpleStateMachine getMachine() {
        return machine;
    }

    public T getOwner(){
        return owner;
    }

    public String translate(String key){
        // The owner passed to the constructor must be non-null here.
        return owner.getTimeline().translate(key);
    }

    public void onPause(int toStateId) {
        onExit(toStateId);
    }
}
