package unnamed;

public class StateAndHandlersSignal extends StateMessage {

  private static StateAndHandlersSignal instance;

  /**
   * Gets the single instance of StateAndHandlersSignal.
   * 
   * @return single instance of StateAndHandlersSignal
   */
  public static StateAndHandlersSignal getInstance() {
    // Lazily created once. Every call returns that instance with its consumed flag cleared, typed
    // current-state-and-handlers.
    if (instance == null) {
      instance = new StateAndHandlersSignal();
    }
    instance.reset();
    return instance;
  }

  @Override
  public int getType() {
    return MESSAGE_TYPE_CURRENT_STATE_AND_HANDLERS;
  }
}
