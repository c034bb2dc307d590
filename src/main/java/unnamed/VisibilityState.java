/*
 * Enumerates the three visibility states an AnimationStep can carry.
 */
package unnamed;

public enum VisibilityState {

    INIT, VISIBLE, INVISIBLE
}
