package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;


import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateUpdateSecurityQuestion;

import org.junit.Test;

import standin.server.AccountApi;
import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.UpdateProfileComponent;
import unnamed.UserFunController;

/** Settings, profile tab: the user picks another security question from the server's list and answers it, with the password. */
public class UpdateSecurityQuestionTest extends SettingsTestBase {

    @Test
    public void pickedQuestionAndAnswerAreStored() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();

        tap(UpdateProfileComponent.BUTTON_UPDATE_SECURITY_QUESTION);
        waitForState(UserFunController.StateIds.UPDATESECURITYQUESTION);
        tap(StateUpdateSecurityQuestion.BUTTON_SECURITY_QUESTIONS);
        waitForState(LobbyNavigator.StateKeys.VALUE_PICKER);
        // Waits for the picker to take input before the row tap, so the tap reaches a ready list.
        waitForInput();
        tapPickerRow(1); // the second question
        waitForState(UserFunController.StateIds.UPDATESECURITYQUESTION);
        type(StateUpdateSecurityQuestion.INPUTFIELD_PASSWORD, "secret1");
        type(StateUpdateSecurityQuestion.INPUTFIELD_SECURITY_QUESTION_ANSWER, "Zürich");
        tap(StateUpdateSecurityQuestion.BUTTON_UPDATE);

        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        // The stored tag is read back and turned into text with AccountApi.question, so the check
        // holds whichever question sits in the second row.
        String tag = AccountApi.extra.get(alice).get("securityQuestion").getAsString();
        assertEquals("Zürich", AccountApi.extra.get(alice).get("securityAnswer").getAsString());
        assertEquals(AccountApi.question(tag), user().getSecurityQuestion());
    }
}
