/*
 * Single callback with no arguments, run when an action happens.
 */
package unnamed;

public interface ActionCallback {

    public void onAction();
}
