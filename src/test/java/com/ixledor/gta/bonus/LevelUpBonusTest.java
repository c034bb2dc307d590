package com.ixledor.gta.bonus;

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
        // the amount counts up in the bitmap-font label; the screen shows "2,000", five glyphs
        waitUntil("the amount drawn", () -> drawnGlyphs() == 5);
        tap(StateLevelUpBonus.BUTTON_CLAIM);
        waitUntil("the level-1 bonus paid", () -> guest.funMoney == before + 2000);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
    }
}
