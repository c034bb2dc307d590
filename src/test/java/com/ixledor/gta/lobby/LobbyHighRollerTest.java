package com.ixledor.gta.lobby;

import com.ixledor.gta.app.states.StateHighrollerBalanceWarning;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;

/** A high-roller game with less than the high-roller minimum balance: the warning, whose buy button opens the shop. */
public class LobbyHighRollerTest extends LobbyTestBase {

    @Test
    public void aHighRollerGameBelowTheMinimumBalanceWarnsAndOffersTheShop() {
        enterLobby();
        waitUntil("game rows", () -> row(HIGH_ROLLER_GAME) != null);

        // Tapped: the package is fetched, then the start finds the balance below the high-roller minimum.
        tapTile(HIGH_ROLLER_GAME);
        waitForState(LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING);
        tap(StateHighrollerBalanceWarning.BUTTON_BUY);
        waitForState(CoinShopComponent.ShopStateTypes.SHOP);
    }
}
