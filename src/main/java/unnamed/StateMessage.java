/*
 * Base message with a consumed flag: consume marks it handled, reset clears it so shared instances
 * can be reused, and the type defaults to broadcast.
 */
package unnamed;

public class StateMessage {

  public static final int MESSAGE_TYPE_BROADCAST = 0;
  public static final int MESSAGE_TYPE_CURRENT_STATE_AND_HANDLERS = 1;

  protected boolean consumed = false;

  public void consume() {
    consumed = true;
  }

  public boolean isConsumed() {
    return consumed;
  }

  public void reset() {
    consumed = false;
  }

  public int getType() {
    return MESSAGE_TYPE_BROADCAST;
  }
}
