/*
 * A message typed for the current state and its handlers, with no shared instance.
 */
package unnamed;

public class StateHandlerMessage extends StateMessage {

  @Override
  public int getType() {
    return MESSAGE_TYPE_CURRENT_STATE_AND_HANDLERS;
  }
}
