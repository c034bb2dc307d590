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

/** Fills the five pages of the open register form as the user does. */
abstract class RegisterTestBase extends AppTestBase {

    protected void enterEmail(String email) {
        waitForState(UserFunController.StateIds.REGISTER);
        type(RegisterEmailView.INPUTFIELD_EMAIL, email);
        tap(RegisterEmailView.BUTTON_NEXT);
    }

    /** The last four pages: nickname, password, the second security question with its answer, marketing declined; then register. */
    protected void fillTheRest(String nickname, String password, String answer) {
        type(UsernameRegisterComponent.INPUTFIELD_USERNAME, nickname);
        tap(UsernameRegisterComponent.BUTTON_NEXT);
        type(PasswordRegisterComponent.INPUTFIELD_PASSWORD, password);
        tap(PasswordRegisterComponent.BUTTON_NEXT);
        tap(SecurityQuestionComponent.BUTTON_SECURITY_QUESTION);
        waitForState(LobbyNavigator.StateKeys.VALUE_PICKER);
        waitForInput();
        tapPickerRow(1); // the second question
        waitForState(UserFunController.StateIds.REGISTER);
        type(SecurityQuestionComponent.INPUTFIELD_SECURITY_ANSWER, answer);
        tap(SecurityQuestionComponent.BUTTON_NEXT);
        tap(ProfilingConsentComponent.BUTTON_MARKETING_DECLINE);
        tap(ProfilingConsentComponent.BUTTON_REGISTER);
    }

    protected UserModel user() {
        return ((LoginComponent) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LoginComponent.COMPONENT_KEY)).getUserSession();
    }
}
