package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.rennonex.app.mvc.components.coin_shop.states.StatePurchaseSuccess;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.LobbyNavigator;

/**
 * The user bar's buy button opens the coin shop with the server's packs; tapping the first's buy
 * button (the store pays by the test's call) runs PURCHASE, the store flow, consume and
 * VALIDATE_EXTERNAL_SHOP_PURCHASE and ends on the purchase-success screen with the gain the server
 * credited; the popup shows it, filling the screen centred, and its button leads back to the lobby.
 */
public class BuyCoinPackTest extends ShopTestBase {

    @Test
    public void buyButtonOpensTheShopAndAPaidPackCreditsTheBalance() {
        NrgsApi.Player guest = enterLobbyWithFirstPackPaid();
        long before = guest.funMoney;

        // a user taps the first pack's buy button
        buyPack(false);

        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        assertEquals(before + 14000, guest.funMoney);
        // the wallet holds what the success screen shows; the receipt is done with
        CoinShopModel wallet = coinShop().getModel3().getWallet();
        assertEquals(Long.valueOf(14000), wallet.getTwistGain());
        assertEquals("com.ixledor.gta.twistpack.xs", wallet.getLastBoughtCoinPkgId());
        assertFalse(coinShop().hasItem());
        // the popup opens with the gain; its button closes it, and the lobby takes input again
        waitUntil("the gain shown", () -> shownTexts().contains("14,000"));
        // it fills the screen in its animation's aspect, centred
        View button = view(StatePurchaseSuccess.BUTTON_AWESOME), box = (View) button.getParent(), screen = box.getRootView();
        int[] at = new int[2];
        box.getLocationInWindow(at);
        double w = box.getWidth() * box.getScaleX(), h = box.getHeight() * box.getScaleY();
        assertTrue("the popup fills the screen", w >= screen.getWidth() * 0.95 || h >= screen.getHeight() * 0.95);
        assertEquals(screen.getWidth() / 2.0, at[0] + w / 2, 2);
        assertEquals(screen.getHeight() / 2.0, at[1] + h / 2, 2);
        tapAt(button);
        closeUntil(LobbyNavigator.StateKeys.LOBBY);
    }
}
