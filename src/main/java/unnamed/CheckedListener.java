/*
 * Callback receiving the item, its adapter index and the new checked state.
 */
package unnamed;

public interface CheckedListener {
    void onCheckedChanged(Object item, int adapterIndex, boolean isChecked);
}
