/*
 * Receives a list's tag and its selected positions after a selection change.
 */
package unnamed;

public interface SelectionCallback {
    void onSelectionChanged(int tag, int[] selection);
}
