package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Buying a coin pack through PurchaseController and GooglePurchaseHandler on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShopPurchaseTest {
    private final List<String> outcomes = new ArrayList<>();
    private final List<PurchaseData> verified = new ArrayList<>();
    private PurchaseController controller;

    private final PurchaseResultHandler results = new PurchaseResultHandler() {
        public void onSuccess(String purchaseId, PurchaseData data) { outcomes.add("success " + purchaseId + " " + (data != null ? data.getSku() : null)); }
        public void onError(String purchaseId, ErrorStatus errorStatus) { outcomes.add("error " + purchaseId + " " + errorStatus.getCode()); }
        public void onCancel(String purchaseId) { outcomes.add("cancel " + purchaseId); }
    };

    // The server's VALIDATE_EXTERNAL_SHOP_PURCHASE answer as PlayStoreSubmitter reports a 200.
    private final PurchaseVerifier server = (data, callback) -> {
        verified.add(data);
        callback.onVerified(BillingResult.newBuilder().setResponseCode(0).setDebugMessage("Success").build(), data);
    };

    @Before
    public void setUp() {
        BillingClient.testReset();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new PurchaseController(() -> activity);
        controller.onCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        BillingClient.testReset();
    }

    private void buy(String sku) {
        final StoreItemsResult[] prices = new StoreItemsResult[1];
        controller.getStoreItems(new String[] {sku}, result -> prices[0] = result, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.triggerPurchase(sku, results, null, server, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void paidPurchaseIsConsumedVerifiedAndReportedAsSuccess() {
        BillingClient.testPays("coin_pack_1", 4_990_000L, "EUR");
        buy("coin_pack_1");
        assertEquals(1, verified.size());
        assertTrue(verified.get(0).getJson().contains("coin_pack_1"));
        assertEquals("[success coin_pack_1 coin_pack_1]", outcomes.toString());
        // consumed: nothing is left to restore
        assertFalse(controller.restorePurchases(results, null, server));
    }

    @Test
    public void unpaidStoreEndsInTheMarketError() {
        buy("coin_pack_1");
        assertEquals(0, verified.size());
        assertEquals("[error coin_pack_1 " + PurchaseHandler.ERROR_MARKET + "]", outcomes.toString());
    }
}
