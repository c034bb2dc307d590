package com.ixledor.gta.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StateUpgradeAccountReminder;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.AppCommand;
import unnamed.AppStateModel;
import unnamed.LobbyNavigator;
import unnamed.UserFunController;

/** A guest takes the lobby's upgrade reminder and registers: the guest account itself gets the credentials. */
public class RegisterGuestUpgradeTest extends RegisterTestBase {

    @Test
    public void guestUpgradeKeepsTheAccountAndItsCoins() {
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long coins = guest.funMoney;
        LobbyNavigator lobby = (LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner();
        lobby.isMuted().getAppStateModel().postMessageTo(AppStateModel.MessageType.UPGRADE_ACCOUNT_REMINDER, AppStateModel.MessageQueueType.LOBBY);
        machine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));
        StateUpgradeAccountReminder reminder = (StateUpgradeAccountReminder) waitForState(LobbyNavigator.StateKeys.UPGRADE_ACCOUNT_REMINDER);
        waitForInput();
        reminder.onValueChanged(StateUpgradeAccountReminder.BUTTON_UPGRADE);

        enterEmail("gus@example.org");
        fillTheRest("gustav", "secret12", "Rex");

        waitUntil("the form closed, logged in again", () -> !machine().isStateActive(UserFunController.StateIds.REGISTER)
                && server.nrgs.received.indexOf("deviceTokenLogin") > server.nrgs.received.indexOf("anonymous/upgrade"));
        assertEquals("no second account", 1, server.nrgs.players.size());
        assertEquals("gustav", guest.nickname);
        assertFalse(guest.anonymous);
        assertEquals(coins, guest.funMoney);
        assertFalse(user().isGuestUser());
        assertTrue(user().getUpdatedGuestUser());
    }
}
