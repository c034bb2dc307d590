package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;

import standin.server.NrgsApi;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;

/**
 * The user bar's buy button opens the coin shop with the server's packs; buying the first (the
 * store pays by the test's call) runs PURCHASE, the store flow, consume and
 * VALIDATE_EXTERNAL_SHOP_PURCHASE and ends on the purchase-success screen with the gain the server
 * credited.
 */
public class BuyCoinPackTest extends ShopTestBase {

    @Test
    public void buyButtonOpensTheShopAndAPaidPackCreditsTheBalance() {
        BillingClient.testPays("coinscom.ixledor.gta.twistpack.xs", 990000, "EUR");
        enterLobby();
        NrgsApi.Player guest = player();
        long before = guest.funMoney;

        buyPack(false);

        waitForState(CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS);
        assertEquals(before + 14000, guest.funMoney);
        // the wallet holds what the success screen shows; the receipt is done with
        CoinShopModel wallet = coinShop().getModel3().getWallet();
        assertEquals(Long.valueOf(14000), wallet.getTwistGain());
        assertEquals("com.ixledor.gta.twistpack.xs", wallet.getLastBoughtCoinPkgId());
        assertFalse(coinShop().hasItem());
    }
}
