/*
 * Taps the three help desk buttons on the settings' app settings tab in turn. After each tap it
 * reads the next activity the application started, through Robolectric's shadow. The contact
 * form's intent carries the user's details as one flat list, where each label is followed by its
 * value. The chat gets the player's id under its nickname extra.
 */
package com.ixledor.gta.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.torvanor.iagent.activities.ChatActivity;
import com.torvanor.iagent.activities.ContactActivity;
import com.torvanor.iagent.activities.SearchActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.server.NrgsApi;
import unnamed.SettingsScreen;

/**
 * Settings, app settings tab, the help desk: "report error" opens the contact form with the user's details,
 * "support chat" the live chat, "help" the questions and answers.
 */
public class SettingsHelpDeskTest extends SettingsTestBase {

    @Test
    public void reportErrorSupportChatAndHelpOpenTheHelpDesk() {
        NrgsApi.Player alice = registered("alice", "secret1");
        logIn(alice);
        closeLobbyPopups();
        openSettings();
        tapTab("App settings");
        Application app = RuntimeEnvironment.getApplication();
        // Clears earlier starts so the first read below returns the report-error intent and not
        // one queued during login or the lobby.
        shadowOf(app).clearNextStartedActivities();

        tap(SettingsScreen.BUTTON_REPORT_ERROR);
        Intent contact = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        // A value is read at its label's index plus one. A missing label gives indexOf -1, so the
        // read would return the list's first entry.
        List<String> details = contact.getStringArrayListExtra("customParameters");
        assertEquals(alice.id, details.get(details.indexOf("User Id") + 1));
        assertEquals("alice", details.get(details.indexOf("Username") + 1));
        assertEquals("alice@example.org", details.get(details.indexOf("Email") + 1));

        scrollToAndTap(SettingsScreen.BUTTON_SUPPORT_CHAT); // below the tab's shown part
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(alice.id, chat.getStringExtra("nickname"));

        tap(SettingsScreen.BUTTON_HELP);
        assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
