package com.ixledor.gta.bonus;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateUpgradeAccountReminder;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.junit.Test;

import unnamed.AppCommand;
import unnamed.AppStateModel;
import unnamed.LobbyNavigator;
import unnamed.UserFunController;

/** The upgrade reminder a guest gets from the lobby's queue (posted when a game closes): its button leads to registration. */
public class UpgradeAccountReminderTest extends AppTestBase {

    @Test
    public void reminderLeadsTheGuestToRegistration() {
        enterLobby();
        LobbyNavigator lobby = (LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner();
        lobby.isMuted().getAppStateModel().postMessageTo(AppStateModel.MessageType.UPGRADE_ACCOUNT_REMINDER, AppStateModel.MessageQueueType.LOBBY);
        machine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));

        StateUpgradeAccountReminder reminder = (StateUpgradeAccountReminder) waitForState(LobbyNavigator.StateKeys.UPGRADE_ACCOUNT_REMINDER);
        waitForInput();
        reminder.onValueChanged(StateUpgradeAccountReminder.BUTTON_UPGRADE);
        waitForState(UserFunController.StateIds.REGISTER);
    }
}
