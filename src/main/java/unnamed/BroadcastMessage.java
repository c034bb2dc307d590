/*
 * One shared instance is created on first request, and each request clears its consumed flag.
 */
package unnamed;

public class BroadcastMessage extends StateMessage {

  private static BroadcastMessage instance;

  public static BroadcastMessage getInstance() {
    if (instance == null) {
      instance = new BroadcastMessage();
    }
    instance.reset();
    return instance;
  }
}
