package com.ixledor.gta.settings;

import static org.junit.Assert.assertTrue;

import com.ixledor.gta.app.states.StateConsentReminder;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.AppCommand;
import unnamed.AppStateModel;
import unnamed.LobbyNavigator;
import unnamed.MvcBootstrap;

/**
 * The consent reminder from the lobby's queue (queued as the lobby does when the user comes back from a game without
 * having consented to marketing profiling): "consent" records the consent and the consent bonus is claimed.
 */
public class ConsentReminderTest extends SettingsTestBase {

    @Test
    public void consentFromTheReminderEarnsTheConsentBonus() {
        NrgsApi.Player alice = registered("alice", "secret1");
        alice.consent("MarketingProfiling", false, "1.0");
        logIn(alice);
        closeLobbyPopups();
        long before = alice.funMoney;

        LobbyNavigator lobby = (LobbyNavigator) MvcBootstrap.getInstance().getAppController().getScreenProvider()
                .getComponent(LobbyNavigator.COMPONENT_KEY);
        lobby.isMuted().getAppState().queueMessage(AppStateModel.MessageType.CONSENT_REMINDER, AppStateModel.MessageQueueType.LOBBY);
        machine().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));
        StateConsentReminder reminder = (StateConsentReminder) waitForState(LobbyNavigator.StateKeys.CONSENT_REMINDER);
        waitForInput();
        // its view builder (ConsentReminderView) is left out of the build: the button id is sent as its view sends it
        reminder.onValueChanged(StateConsentReminder.BUTTON_CONSENT);

        waitUntil("the consent recorded", () -> Boolean.TRUE.equals(alice.consents.get("MarketingProfiling")));
        closeLobbyPopups();
        assertTrue(user().getMpConsent().getEnabled());
        waitUntil("the consent bonus paid", () -> alice.funMoney == before + 1000);
    }
}
