/*
 * Uses the same lazy shared instance pattern: getInstance resets the consumed flag before
 * returning the instance.
 */
package unnamed;

public class BroadcastSignal extends StateMessage {

  private static BroadcastSignal instance;

  public static BroadcastSignal getInstance() {
    if (instance == null) {
      instance = new BroadcastSignal();
    }
    instance.reset();
    return instance;
  }
}
