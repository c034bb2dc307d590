/*
 * Chooses the view builder for a destination state when the frame id is -1: welcome gets
 * WelcomeScreen, login gets LoginPopup, forgot password gets ForgotPasswordView, and login trouble
 * gets LoginTroubleView. Other styles or frame ids get null.
 */
package unnamed;

public class StateViewFactory<T> extends BaseComponentViewFactory<T> implements ViewBuilderFactory {

    public StateViewFactory(ScreenContext screenContext, T viewOwner) {
        super(screenContext, viewOwner);
    }

    @Override
    public ViewBuilderHelper createViewBuilder(StateBase destState, int viewFrameId) {
        // -1 is the frame id that LoginViewFactory gives each DeferredTransitionView, so these
        // builders fill that frame.
        if (viewFrameId == -1) {
            int style = destState.getStyles();
            if (style == LoginComponent.StateIds.WELCOME) {
                return new WelcomeScreen();
            } else if (style == LoginComponent.StateIds.LOGIN) {
                return new LoginPopup();
            } else if (style == LoginComponent.StateIds.FORGOT_PASSWORD) {
                return new ForgotPasswordView();
            } else if (style == LoginComponent.StateIds.LOGIN_TROUBLE) {
                return new LoginTroubleView();
            } else {
                return null;
            }
        }
        return null;
    }
}
