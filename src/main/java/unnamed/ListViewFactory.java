/*
 * Creates the row controller for one index of a list view type.
 */
package unnamed;

public interface ListViewFactory {
    ControllerFacade createListView(StateBase container, int viewType, int index);
}
