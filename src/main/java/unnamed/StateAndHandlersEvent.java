/*
 * A lazily created shared message typed for the current state and its handlers; getInstance clears
 * its consumed flag each time.
 */
package unnamed;

public class StateAndHandlersEvent extends StateMessage {

  private static StateAndHandlersEvent instance;

  public static StateAndHandlersEvent getInstance() {
    if (instance == null) {
      instance = new StateAndHandlersEvent();
    }

    instance.reset();
    return instance;
  }

  @Override
  public int getType() {
    return MESSAGE_TYPE_CURRENT_STATE_AND_HANDLERS;
  }
}
