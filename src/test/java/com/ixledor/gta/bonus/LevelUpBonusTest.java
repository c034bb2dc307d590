package com.ixledor.gta.bonus;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ixledor.gta.app.states.StateLevelUpBonus;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import standin.server.NrgsApi;
import unnamed.LobbyNavigator;

/** A level reached earns the level's bonus on the server; the lobby shows it in the level-up popup, whose claim pays it. */
// The amount is looked for in the screen's pixels.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LevelUpBonusTest extends BonusTestBase {

    @Test
    public void levelUpBonusIsClaimed() {
        enterLobby();
        NrgsApi.Player guest = guest();
        server.nrgs.bonus.addXp(guest, 1000);

        fetchClaimableBonuses();
        waitForPopup(LobbyNavigator.StateKeys.LEVEL_UP_BONUS);
        long before = guest.funMoney;
        // the amount counted up in the bitmap-font label shows with the claim button: "2,000"
        waitUntil("the claim button", () -> shownView(StateLevelUpBonus.BUTTON_CLAIM) != null);
        waitUntil("2,000 drawn", () -> drawsAmount("2,000"));
        // its title ("Coin level 2") reads on the popup: drawn, its colour far brighter or darker than the screen behind it
        TextView title = shownTextView("Coin level text");
        assertTrue("the title shows", shownTextPixels(title) > 0);
        android.graphics.Rect at = new android.graphics.Rect();
        title.getGlobalVisibleRect(at);
        java.util.Map<Integer, Integer> colours = new java.util.HashMap<>();
        android.graphics.Bitmap screen = screen();
        for (int y = at.top; y < at.bottom; y++) for (int x = at.left; x < at.right; x++) colours.merge(screen.getPixel(x, y), 1, Integer::sum);
        int behind = java.util.Collections.max(colours.entrySet(), java.util.Map.Entry.comparingByValue()).getKey();
        assertTrue("the title's colour stands out", Math.abs(brightness(title.getCurrentTextColor()) - brightness(behind)) > 125);
        tap(StateLevelUpBonus.BUTTON_CLAIM);
        waitUntil("the level-1 bonus paid", () -> guest.funMoney == before + 2000);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }

    /** The colour's brightness (0-255) as the eye weighs red, green and blue. */
    private static int brightness(int colour) {
        return ((colour >> 16 & 255) * 299 + (colour >> 8 & 255) * 587 + (colour & 255) * 114) / 1000;
    }
}
