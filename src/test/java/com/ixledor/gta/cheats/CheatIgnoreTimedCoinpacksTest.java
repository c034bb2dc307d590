package com.ixledor.gta.cheats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.mvc.components.states.StatePopupBase;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.UserBar;

/** "Ignore TCP/AppResume": with it ticked the coin shop loads its packs without asking for the timed coin packs. */
public class CheatIgnoreTimedCoinpacksTest extends CheatsTestBase {

    @Test
    public void theShopLoadsWithoutTimedCoinpacks() throws Exception {
        enterLobby();
        openCheats();
        tapInRow(cheatsId("BUTTON_IGNORE_TIMED_COINBACKS"));
        assertTrue(cheats.isIgnoreTimedCoinpacks());
        tapInRow(StatePopupBase.BUTTON_CLOSE);
        waitForState(LobbyNavigator.StateKeys.LOBBY);
        synchronized (server.nrgs.received) {
            server.nrgs.received.clear();
        }

        // The user bar's buy button (beside the deal the lobby still shows) opens the shop, which fetches its packs.
        tap(UserBar.BUTTON_BUY_SMALL);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
        waitUntil("the coin packs fetched", () -> received().contains("shop/coinpacks"));
        idle(500);
        assertFalse(received().toString(), received().contains("shop/timedCoinpacks"));
    }

    private List<String> received() {
        synchronized (server.nrgs.received) {
            return new ArrayList<>(server.nrgs.received);
        }
    }
}
