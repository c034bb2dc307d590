/*
 * Returns the controller at an index, or null, as AbstractListPresenter does for an index out of
 * range.
 */
package unnamed;

public interface ViewProvider {
	ControllerFacade getViewAt(int index);
}
