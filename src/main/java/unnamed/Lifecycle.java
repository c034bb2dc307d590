/*
 * Declares begin and end hooks, taking no arguments, for implementations to supply.
 */
package unnamed;

public interface Lifecycle {
  void begin();
  void end();
}
