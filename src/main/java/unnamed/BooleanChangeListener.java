/*
 * Single-method callback that hands one boolean state to its implementer.
 */
package unnamed;

public interface BooleanChangeListener {
    void onStateChanged(boolean state);
}
