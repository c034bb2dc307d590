/*
 * Marks the product as owned but unconsumed in the billing client, starts the app as a guest, and
 * polls the server's recorded calls until the receipt validation arrives. It then decodes that
 * call's receipt to check the product id and queries the store to confirm nothing remains owned;
 * the store is reset after each test.
 */
package com.ixledor.gta.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonParser;
import com.ixledor.gta.AppTestBase;
import com.rennonex.app.mvc.components.nrgs_user_core.states.StateWelcome;

import org.junit.After;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.server.Call;

/**
 * The start's RESUME_PURCHASE step: a purchase the store still holds (paid, never consumed) is
 * consumed and its receipt sent to the server with VALIDATE_EXTERNAL_SHOP_PURCHASE.
 */
public class ResumePurchaseTest extends AppTestBase {
    private static final String SKU = "coinscom.ixledor.gta.twistpack.s";

    /**
     * Clears the owned product so it cannot carry over into later tests.
     */
    @After
    public void resetStore() {
        BillingClient.testReset();
    }

    @Test
    public void aPurchaseTheStoreHoldsIsConsumedAndValidatedAtStart() {
        BillingClient.testOwns(SKU);
        start();
        tap(StateWelcome.BUTTON_GUEST);
        waitUntil("the receipt sent", () -> validation() != null);

        // The receipt field is Base64 of UTF-8 JSON whose productId must match the owned product.
        String receipt = new String(Base64.getDecoder().decode(validation().json().get("receipt").getAsString()), StandardCharsets.UTF_8);
        assertEquals(SKU, JsonParser.parseString(receipt).getAsJsonObject().get("productId").getAsString());
        // An empty in-app purchase list shows the purchase was consumed.
        assertTrue("consumed", BillingClient.newBuilder(null).build().queryPurchases("inapp").getPurchasesList().isEmpty());
    }

    /**
     * Returns null until the call is recorded, so waitUntil keeps polling; the call is taken at
     * the same index in calls as its name in received.
     */
    private Call validation() {
        synchronized (server.nrgs.received) {
            int i = server.nrgs.received.indexOf("validateExternalShopPurchase");
            return i < 0 ? null : server.nrgs.calls.get(i);
        }
    }
}
