/*
 * Creates the user bar view for the user bar view id only, returning null for any other id and for
 * state views; the view is built from _viewOwner and the given state.
 */
package unnamed;

public class UserBarViewFactory
extends GenericUserBarFactory<ActivityProvider> {

    public UserBarViewFactory(ScreenContext screenContext, ActivityProvider activityProvider) {
        super(screenContext, activityProvider);
    }

    @Override
    public ControllerFacade createView(StateBase stateBase, int viewId, ControllerFacade controllerFacade) {
        if(viewId == -1 || viewId != UserBarComponent.UserBarConstants.USER_BAR_VIEW) {
            return null;
        }
        return new UserBarView(_viewOwner, stateBase);
    }

    @Override
    public StateView createStateView(StateBase state) {
        return null;
    }
}
