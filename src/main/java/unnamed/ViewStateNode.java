package unnamed;

/**
 * Common interface for all state controller that have a view you can present.
 */
public interface ViewStateNode extends StateNode{

    /**
     * Returns the view of this state controller. Returns null if no view is present
     * @return the view of this state controller or <code>null</code> if no view is present .
     */
    ControllerFacade getView();

    /**
     * Returns the direct child nodes of this state controller.
     */
    java.util.List<StateNode> getChildren();
}
