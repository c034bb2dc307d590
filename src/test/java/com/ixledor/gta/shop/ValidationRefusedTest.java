package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.VipMessageBoxState;

/**
 * A paid pack whose receipt the server refuses (VALIDATE_EXTERNAL_SHOP_PURCHASE fails): the store
 * purchase is already consumed, the shop shows the purchase error and nothing is credited.
 */
public class ValidationRefusedTest extends ShopTestBase {

    @Test
    public void aRefusedReceiptShowsThePurchaseErrorAndCreditsNothing() {
        NrgsApi.Player guest = enterLobbyWithFirstPackPaid();
        long before = guest.funMoney;
        server.nrgs.failNext("validateExternalShopPurchase", 400, 1);

        buyPack(false);
        waitForState(VipMessageBoxState.StateIds.MESSAGE_BOX);
        assertEquals(1, coinShop().getModel3().getWallet().getFailedPayAttempts());
        assertEquals(before, guest.funMoney);
        assertTrue("consumed before the check", BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList().isEmpty());
    }
}
