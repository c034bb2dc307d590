/*
 * Contract for a receiver of coded game actions, carrying a controller, value and completion
 * callback, which also reports whether it is currently enabled.
 */
package unnamed;

public interface GameActionListener {
  void dispatch(int code, ListController controller, int value, Runnable callback);
  
  boolean isEnabled();
}
