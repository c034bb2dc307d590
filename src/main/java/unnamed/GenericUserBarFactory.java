/*
 * Builds the view builder for the user bar: only the user bar view id yields a LobbyUserBar, and
 * any other id yields null.
 */
package unnamed;

public class GenericUserBarFactory<T>
extends BaseComponentViewFactory<T>
implements ViewBuilderFactory {

    public GenericUserBarFactory(ScreenContext screenContext, T t) {
        super(screenContext, t);
    }

    @Override
    public ViewBuilderHelper createViewBuilder(StateBase state, int viewId) {
        if(viewId == -1 || viewId != UserBarComponent.UserBarConstants.USER_BAR_VIEW) {
            return null;
        }
        return new LobbyUserBar();
    }
}
