/*
 * Callback that receives a refresh notification.
 */
package unnamed;

public interface RefreshListener {
    void onRefresh();
}
