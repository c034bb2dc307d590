/*
 * Maps a destination state's style to its views for the four login states: welcome, login, forgot
 * password and login trouble. createStateView gives each a DeferredTransitionView over the empty
 * frame layout with frame id -1. createView returns an EmptyFrameContentView for the same four
 * styles, but only when asked for frame -1. Any other style or id yields null.
 */
package unnamed;

import resources.R;

public class LoginViewFactory extends StateViewFactory<ActivityProvider> {

    public LoginViewFactory(ScreenContext screenContext, ActivityProvider viewOwner) {
        super(screenContext, viewOwner);
    }

    @Override
    public StateView createStateView(StateBase destState) {
        int style = destState.getStyles();
        if (style == LoginComponent.StateIds.LOGIN) {
            // The -1 frame id passed here is the id that createView and createViewBuilder accept.
            return new DeferredTransitionView(_viewOwner, destState, R.layout.empty_frame_layout, -1, true);

        } else if (style == LoginComponent.StateIds.FORGOT_PASSWORD) {
            return new DeferredTransitionView(_viewOwner, destState, R.layout.empty_frame_layout, -1, true);

        } else if (style == LoginComponent.StateIds.WELCOME) {
            return new DeferredTransitionView(_viewOwner, destState, R.layout.empty_frame_layout, -1, true);

        } else if (style == LoginComponent.StateIds.LOGIN_TROUBLE) {
            return new DeferredTransitionView(_viewOwner, destState, R.layout.empty_frame_layout, -1, true);

        } else {
            return null;
        }
    }

    @Override
    public ControllerFacade createView(StateBase destState, int id, ControllerFacade controller) {
        int style = destState.getStyles();
        // Any other frame id falls through to null.
        if (id == -1) {
            if (style == LoginComponent.StateIds.LOGIN) {
                return new EmptyFrameContentView(_viewOwner, destState);

            } else if (style == LoginComponent.StateIds.WELCOME) {
                return new EmptyFrameContentView(_viewOwner, destState);

            } else if (style == LoginComponent.StateIds.FORGOT_PASSWORD) {
                return new EmptyFrameContentView(_viewOwner, destState);

            } else if (style == LoginComponent.StateIds.LOGIN_TROUBLE) {
                return new EmptyFrameContentView(_viewOwner, destState);

            } else {
                return null;
            }
        }
        return null;
    }
}
