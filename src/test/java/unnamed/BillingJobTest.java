/*
 * Drives one coin-pack purchase end to end on a Robolectric activity. buy creates the controller,
 * loads the store item and then triggers the purchase. It idles the main looper after each step so
 * callbacks posted there run before the next step. Purchase outcomes are kept as strings in
 * outcome and store replies in stores. tearDown resets the billing client's static test setup so a
 * paying store cannot carry over into the next test.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Buying a coin pack through PurchaseController: the Play stand-in is unpaid unless the test makes it pay. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BillingJobTest {
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    final List<String> outcome = new ArrayList<>();
    final List<StoreItemsResult> stores = new ArrayList<>();
    final PurchaseController controller = new PurchaseController(() -> activity);

    /**
     * Each callback appends one line. onSuccess adds true only when the purchase JSON contains the
     * bought id, so "paid coins_1 true" also checks that the data belongs to this pack.
     */
    final PurchaseResultHandler results = new PurchaseResultHandler() {
        public void onSuccess(String id, PurchaseData data) { outcome.add("paid " + id + " " + data.getJson().contains(id)); }
        public void onError(String id, ErrorStatus status) { outcome.add("error " + id + " " + status.getCode()); }
        public void onCancel(String id) { outcome.add("cancel " + id); }
    };
    /**
     * Accepts every purchase at once by calling onVerified with no error.
     */
    final PurchaseVerifier serverCheck = (purchase, callback) -> callback.onVerified(null, purchase);

    @After
    public void tearDown() {
        BillingClient.testReset();
    }

    void buy(String sku) {
        controller.onCreate(activity);
        shadowOf(Looper.getMainLooper()).idle();
        controller.getStoreItems(new String[]{sku}, stores::add, null);
        shadowOf(Looper.getMainLooper()).idle();
        controller.triggerPurchase(sku, results, null, serverCheck, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidStoreHasNoSuchPackSoThePurchaseFails() {
        buy("coins_1");
        assertNull(stores.get(0).getItem("coins_1"));
        assertEquals(List.of("error coins_1 " + PurchaseHandler.ERROR_MARKET), outcome);
    }

    @Test
    public void aPayingStoreSellsThePackAndThePurchaseIsConsumedAndVerified() {
        // The test expects 990000 to surface as a price of 0.99, which is a scale of one million
        // per unit.
        BillingClient.testPays("coins_1", 990000, "EUR");
        buy("coins_1");
        assertEquals(0.99, stores.get(0).getItem("coins_1").price, 1e-9);
        assertEquals(List.of("paid coins_1 true"), outcome);
        // The purchase was consumed, so restoring finds nothing and restorePurchases returns
        // false.
        assertFalse("consumed, so nothing left to restore", controller.restorePurchases(results, null, serverCheck));
    }
}
