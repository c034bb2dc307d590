/*
 * Makes list, state and screen views; returning null means the request is not served here.
 */
package unnamed;

public interface ComponentViewFactory {
    ControllerFacade createListView(StateBase requestParams, int requestId, int flags);
    StateView createStateView(StateBase requestParams);
    ControllerFacade createView(StateBase requestParams, int screenId, ControllerFacade screen);
}
