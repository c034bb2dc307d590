package com.ixledor.gta.account;

import android.view.View;
import android.view.ViewGroup;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateValuePicker;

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
        // The user taps the second question: the list's rows (a button over each) fill the scroll panel laid just before the list's view.
        View list = activity.getWindow().getDecorView().findViewWithTag(StateValuePicker.LIST_VALUES);
        ViewGroup popup = (ViewGroup) list.getParent();
        tapAt(((ViewGroup) ((ViewGroup) popup.getChildAt(popup.indexOfChild(list) - 1)).getChildAt(0)).getChildAt(1));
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
