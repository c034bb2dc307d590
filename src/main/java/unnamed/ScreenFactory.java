/*
 * Maps a state and frame to the screen that builds its view in the user account flows. Frame -1
 * chooses a whole screen by the state's style id: email, password, registration or security
 * question update. Any other frame chooses a registration or profile sub-view by its view id.
 * Anything unmatched returns null, including frame -1 with an unknown style id.
 */
package unnamed;

public class ScreenFactory<T> extends BaseComponentViewFactory<T> implements ViewBuilderFactory {
    public ScreenFactory(ScreenContext context, T componentFactory) {
        super(context, componentFactory);
    }

    @Override
    public ViewBuilderHelper createViewBuilder(StateBase stateBase, int frame) {
        if (frame == -1) {
            int styleId = stateBase.getStyles();
            if (styleId == UserFunController.StateIds.UPDATEEMAIL) {
                return new UpdateEmailScreen();
            } else if (styleId == UserFunController.StateIds.UPDATEPASSWORD) {
                return new UpdatePasswordScreen();
            } else if (styleId == UserFunController.StateIds.REGISTER) {
                return new RegisterFormScreen();
            } else if (styleId == UserFunController.StateIds.UPDATESECURITYQUESTION) {
                return new UpdateSecurityQuestionScreen();
            }
        } else if (frame == UserFunController.RegisterViewIds.UPDATE_PROFILE) {
            // return view containing update profile form
            return new UserProfileScreen();
        } else if (frame == UserFunController.RegisterViewIds.REGISTER_PAGE_INDICATOR) {
            // create view with page indicators
            return new PageIndicatorScreen();
        } else if (frame == UserFunController.RegisterViewIds.REGISTER_EMAIL) {
            return new RegisterEmailScreen();
        } else if (frame == UserFunController.RegisterViewIds.REGISTER_USERNAME) {
            return new RegisterUsernameScreen();
        } else if (frame == UserFunController.RegisterViewIds.REGISTER_PASSWORD) {
            return new PasswordEntryView();
        } else if (frame == UserFunController.RegisterViewIds.REGISTER_SECURITY_QUESTION) {
            return new SecurityQuestionScreen();
        } else if (frame == UserFunController.RegisterViewIds.REGISTER_MARKETING_CONSENT) {
            return new MarketingConsentView();
        }
        // Reached for unknown frames and for frame -1 when no style id matched, so callers must
        // handle a null builder.
        return null;
    }
}
