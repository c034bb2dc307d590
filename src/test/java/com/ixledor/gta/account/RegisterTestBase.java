package com.ixledor.gta.account;


import com.ixledor.gta.AppTestBase;

import unnamed.LobbyNavigator;
import unnamed.LoginComponent;
import unnamed.MvcBootstrap;
import unnamed.PasswordRegisterComponent;
import unnamed.ProfilingConsentComponent;
import unnamed.RegisterEmailView;
import unnamed.SecurityQuestionComponent;
import unnamed.UserFunController;
import unnamed.UserModel;
import unnamed.UsernameRegisterComponent;

/** Fills the five pages of the open register form as the user does: buttons touched where they are drawn. */
abstract class RegisterTestBase extends AppTestBase {

    protected void enterEmail(String email) {
        waitForState(UserFunController.StateIds.REGISTER);
        type(RegisterEmailView.INPUTFIELD_EMAIL, email);
        tapAt(view(RegisterEmailView.BUTTON_NEXT));
    }

    /** The last four pages: nickname, password, the second security question with its answer, marketing declined; then register. */
    protected void fillTheRest(String nickname, String password, String answer) {
        type(UsernameRegisterComponent.INPUTFIELD_USERNAME, nickname);
        tapAt(view(UsernameRegisterComponent.BUTTON_NEXT));
        type(PasswordRegisterComponent.INPUTFIELD_PASSWORD, password);
        tapAt(view(PasswordRegisterComponent.BUTTON_NEXT));
        tapAt(view(SecurityQuestionComponent.BUTTON_SECURITY_QUESTION));
        waitForState(LobbyNavigator.StateKeys.VALUE_PICKER);
        waitForInput();
        tapPickerRow(1); // the second question
        waitForState(UserFunController.StateIds.REGISTER);
        type(SecurityQuestionComponent.INPUTFIELD_SECURITY_ANSWER, answer);
        tapAt(view(SecurityQuestionComponent.BUTTON_NEXT));
        tapAt(view(ProfilingConsentComponent.BUTTON_MARKETING_DECLINE));
        tapAt(view(ProfilingConsentComponent.BUTTON_REGISTER));
    }

    protected UserModel user() {
        return ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
    }
}
