/*
 * Creates views for states and lists. Every request returns a new ViewBase, or a
 * ModalViewStateView for states, bound to the view owner; the view id, existing view, list id and
 * item type are ignored.
 */
package unnamed;

import com.rennonex.app.mvc.views.ViewBase;

public class ViewFactory extends BaseComponentViewFactory<ActivityProvider> {
    public ViewFactory(ScreenContext screen, ActivityProvider viewOwner) {
        super(screen, viewOwner);
    }

    @Override
    public StateView createStateView(StateBase state) {
        return new ModalViewStateView(_viewOwner, state, true);
    }

    @Override
    public ControllerFacade createView(StateBase state, int viewId, ControllerFacade existingView) {
        return new ViewBase(_viewOwner, state);
    }

    @Override
    public ControllerFacade createListView(StateBase owner, int listId, int itemType) {
        return new ViewBase(_viewOwner, owner);
    }
}
