/*
 * Callback that receives the new index whenever an observed source reports a change.
 */
package unnamed;

public interface IndexListener {
    void onIndexChanged(int index);
}
