package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.VipMessageBoxState;

/**
 * A user's try to buy a pack in the unpaid store: the server opens the purchase, the store does not
 * sell the pack, and the shop shows the purchase error, counts the failed payment and credits
 * nothing.
 */
public class UnpaidCoinPackTest extends ShopTestBase {

    @Test
    public void anUnpaidPackShowsThePurchaseErrorAndCreditsNothing() {
        enterLobby();
        NrgsApi.Player guest = player();
        long before = guest.funMoney;

        buyPack(false);
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        assertEquals(1, coinShop().getModel3().getWallet().getFailedPayAttempts());
        assertEquals(before, guest.funMoney);
        synchronized (server.nrgs.received) {
            assertFalse(server.nrgs.received.contains("validateExternalShopPurchase"));
        }
    }
}
