/*
 * A shared message created on first use and typed for the current state and its handlers rather
 * than broadcast; getInstance resets it.
 */
package unnamed;

public class StateAndHandlersMessage extends StateMessage {

  private static StateAndHandlersMessage instance;

  public static StateAndHandlersMessage getInstance() {
    if (instance == null) {
      instance = new StateAndHandlersMessage();
    }
    instance.reset();
    return instance;
  }

  @Override
  public int getType() {
    return MESSAGE_TYPE_CURRENT_STATE_AND_HANDLERS;
  }
}
