package com.ixledor.gta.bonus;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import com.ixledor.gta.AppTestBase;
import com.ixledor.gta.app.states.StateNextLevelInfo;
import com.rennonex.app.mvc.components.states.ComponentState;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;
import unnamed.UserBar;
import unnamed.UserProfile;

/**
 * The user bar's level button opens the next-level info, which asks the server for the player's level (XP_LEVEL_DETAILS):
 * its XP bar's drawn fill covers the share of its drawn track that its label says.
 */
// The bar is measured in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NextLevelInfoTest extends AppTestBase {

    @Test
    public void levelButtonShowsTheLevelTheServerCounts() {
        enterLobby();
        NrgsApi.Player guest = server.nrgs.players.values().iterator().next();
        UserProfile user = ((LobbyNavigator) ((ComponentState) machine().getState(LobbyNavigator.StateKeys.LOBBY)).getOwner()).getUserProfile();
        // Played games earned the guest 2,500 XP on the server: level 2, and 1,500 of its 2,500 XP.
        assertEquals(2, server.nrgs.bonus.addXp(guest, 2500));

        tap(UserBar.BUTTON_CURRENT_LEVEL);
        waitForState(LobbyNavigator.StateKeys.NEXT_LEVEL_INFO);
        waitUntil("level 2", () -> user.getLevel() == 2);
        assertEquals(3000, user.getLevelUpBonus());
        assertEquals(Integer.valueOf(1000), user.getMaxBetValue());
        assertEquals(Integer.valueOf(2000), user.getNextLevelMaxBetValue());

        TextView label = (TextView) activity.getWindow().getDecorView().findViewWithTag(StateNextLevelInfo.LABEL_XP);
        waitUntil("the XP label", () -> label.isShown() && label.getText().toString().equals("60% "));
        View bar = activity.getWindow().getDecorView().findViewWithTag(StateNextLevelInfo.VALUESELECTOR_XP_PROGRESS);
        // the fill grows to its value frame by frame
        for (int i = 0; i < 100; i++) drawFrame();
        assertEquals("the fill's share of the track", 0.60, drawnFill(bar), 0.02);
    }

    /** On the screen, along the bar's middle: the share of the drawn track (what differs from the popup beside it) that the fill covers (what differs from the track's empty end). */
    private static double drawnFill(View bar) {
        Bitmap screen = screen();
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        int y = at[1] + bar.getHeight() / 2, popup = screen.getPixel(at[0] - 4, y), empty = screen.getPixel(at[0] + bar.getWidth() - 2, y);
        int track = 0, filled = 0;
        for (int x = at[0] - 4; x < at[0] + bar.getWidth() + 4; x++) {
            int c = screen.getPixel(x, y);
            if (c != popup) track++;
            if (c != popup && c != empty) filled++;
        }
        return (double) filled / track;
    }
}
