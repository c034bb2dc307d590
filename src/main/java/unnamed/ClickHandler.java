/*
 * Callback for clicks and long clicks on an item at an adapter index.
 */
package unnamed;

public interface ClickHandler {
    void onClick2(Object item, int adapterIndex);

    void onLongClick2(Object item, int adapterIndex);
}
