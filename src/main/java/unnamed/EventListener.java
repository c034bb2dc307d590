/*
 * Single callback receiving an event identified only by its type string.
 */
package unnamed;

public interface EventListener {
  public abstract void onEvent(String type);
}
