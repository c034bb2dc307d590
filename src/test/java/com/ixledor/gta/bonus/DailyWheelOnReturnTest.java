package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateDailyBonus;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/**
 * A guest who comes back to the app a day later (the server's day moved on while she was away) gets the day's wheel
 * over the lobby: it is drawn, its skip is touched where it shows, the day's bonus shows in a box in the middle of the
 * screen, and it is paid.
 */
public class DailyWheelOnReturnTest extends AppTestBase {

    @Test
    public void theWheelShowsWhenTheGuestComesBackADayLater() {
        // The host's part: the system creates the manifest's providers at process start (the process lifecycle's).
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        long before = guest.funMoney;

        homeAndBack(() -> guest.dailyBonusDay -= 1);
        waitForState(LobbyNavigator.StateKeys.DAILY_BONUS);
        tapAt(view(StateDailyBonus.BUTTON_SKIP));
        waitUntil("the day's bonus shown", () -> shownTexts().contains("Daily bonus confirmation today"));
        // the confirmation's box (its largest image) takes a good part of the screen, centred, the day tiles in it
        TextView today = shownTextView("Daily bonus confirmation today");
        ViewGroup popup = (ViewGroup) today.getParent();
        Rect box = new Rect(), day = new Rect(), seen = new Rect();
        for (int i = 0; i < popup.getChildCount(); i++) {
            View v = popup.getChildAt(i);
            if (v instanceof ImageView && v.getGlobalVisibleRect(seen) && seen.width() * seen.height() > box.width() * box.height()) box.set(seen);
        }
        today.getGlobalVisibleRect(day);
        View screen = today.getRootView();
        assertTrue(box + " on " + screen.getWidth() + "x" + screen.getHeight() + ", today at " + day,
                box.width() > screen.getWidth() / 2 && box.height() > screen.getHeight() / 2 && box.contains(day)
                        && Math.abs(box.centerX() - screen.getWidth() / 2) < 20 && box.top < screen.getHeight() / 3 && box.bottom > screen.getHeight() * 2 / 3);
        waitUntil("the wheel closed", () -> !machine().isStateActive(LobbyNavigator.StateKeys.DAILY_BONUS));

        assertEquals(System.currentTimeMillis() / 86_400_000L, guest.dailyBonusDay);
        assertTrue(guest.funMoney > before);
    }
}
