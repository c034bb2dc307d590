/*
 * Reports whether refresh is enabled and registers RefreshListener callbacks.
 */
package unnamed;

public interface RefreshController {
    boolean isRefreshEnabled();
    boolean addRefreshListener(RefreshListener listener);
}
