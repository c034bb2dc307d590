package com.ixledor.gta.services;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Rect;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.work.impl.WorkManagerInitializer;

import com.ixledor.gta.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import unnamed.LobbyNavigator;
import unnamed.LocalNotificationScheduler.NotificationType;
import unnamed.SettingsScreen;
import unnamed.TimedBonusState;
import unnamed.UserBar;

/**
 * A new guest scrolls the app settings down to the timed bonus reminder and turns it on; the next timed bonus collected
 * sets the reminder for the bonus's end.
 */
public class SettingsTimedReminderTest extends AppTestBase {

    @Test
    public void reminderTurnedOnInSettingsIsSetAtTheNextCollect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the system creates the manifest's providers at process start, WorkManager's among them.
        Robolectric.setupContentProvider(WorkManagerInitializer.class);
        enterLobby();
        tap(UserBar.BUTTON_SETTINGS);
        waitForState(LobbyNavigator.StateKeys.SETTINGS);
        waitForInput();
        for (TextView t : shownTextViews()) if ("App settings".contentEquals(t.getText())) tapAt(t);
        idle(500);

        // the user scrolls the settings to their end: the reminder toggle comes into sight
        View toggle = view(SettingsScreen.CHECKBOX_TIMED);
        View list = toggle;
        while (!(list instanceof ScrollView)) list = (View) list.getParent();
        // as far as a swipe goes: the end of the list's content
        list.scrollTo(0, Math.max(0, ((ScrollView) list).getChildAt(0).getHeight() - list.getHeight()));
        idle(100);
        assertTrue("the reminder toggle is in sight", toggle.getGlobalVisibleRect(new Rect()));
        tap(SettingsScreen.CHECKBOX_TIMED);
        activity.onBackPressed();
        waitForState(LobbyNavigator.StateKeys.LOBBY);

        tap(TimedBonusState.BUTTON_COLLECT);
        String work = app.getString(resources.R.string.local_notification_intent) + "." + NotificationType.TIMED_BONUS;
        waitUntil("the reminder is set", () -> enqueuedWork(work) != null);
    }
}
