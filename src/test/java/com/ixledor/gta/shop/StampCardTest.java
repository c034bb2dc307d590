package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;

import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;
import com.rennonex.app.mvc.components.coin_shop.states.StateStampCollected;

import org.junit.Test;

import unnamed.CoinShopComponent;
import unnamed.LobbyNavigator;
import unnamed.StampCardComponent;
import unnamed.StampCardModel;

/**
 * The shop's stamp card (STAMP_CARD): its info button explains it; a bought pack (the store pays by
 * the test's call) earns a stamp, and back in the lobby the stamp-collected popup shows the card
 * with it.
 */
public class StampCardTest extends ShopTestBase {

    @Test
    public void aBoughtPackEarnsAStampShownBackInTheLobby() {
        enterLobbyWithFirstPackPaid();
        openShop();
        StampCardModel card = coinShop().getModel3().getStore();
        waitUntil("the card loaded", () -> card.getRequiredStamps() == 5);
        assertEquals(0, card.getCollectedStamps());
        waitForInput();
        tap(StampCardComponent.BUTTON_INFO);
        waitForState(LobbyNavigator.StateKeys.STAMP_INFO);
        closeUntil(CoinShopComponent.ShopStateTypes.SHOP);

        buyPack(false);
        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        tap(StatePurchaseSuccess.BUTTON_AWESOME);
        closeUntil(CoinShopComponent.ShopStateTypes.STAMP_COLLECTED);
        waitUntil("the stamp on the card", () -> card.getCollectedStamps() == 1);
        tap(StateStampCollected.BUTTON_OK);
        closeUntil(LobbyNavigator.StateKeys.LOBBY);
    }
}
