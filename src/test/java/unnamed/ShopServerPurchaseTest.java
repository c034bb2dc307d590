/*
 * Drives the coin shop's two-step purchase against the test server as a freshly logged-in guest.
 * purchase returns a purchaseId, and validateExternalShopPurchase with a receipt for the same
 * product credits the balance, which getUserState reads back. Each request answers through the
 * shared callback, and next() takes that answer before the following request is sent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Before;
import org.junit.Test;

/** PURCHASE then VALIDATE_EXTERNAL_SHOP_PURCHASE as the coin shop sends them: the balance follows the validated purchase. */
public class ShopServerPurchaseTest extends StandInClientTest {
    private static final String SKU = "com.ixledor.gta.twistpack.xs";

    @Before
    public void setUp() throws Exception {
        guestLogin();
    }

    private long balance() throws InterruptedException {
        client.getUserState(callback, null);
        return ((UserStateResponse) next()).balance.funMoney;
    }

    private int validate(String productId, Long purchaseId) throws InterruptedException {
        // The receipt is JSON carrying the product id; it is Base64-encoded and sent with the
        // purchase id. A productId other than the purchased SKU is refused with 400, as the second
        // test shows.
        String receipt = "{\"orderId\":\"GPA.1\",\"productId\":\"" + productId + "\",\"purchaseToken\":\"t1\",\"purchaseState\":0}";
        client.validateExternalShopPurchase(PaymentType.ANDROIDPLAYSTORE, Base64Codec.encode(receipt.getBytes()), "sig", purchaseId, 7, callback, null);
        return next().getStatusCode();
    }

    @Test
    public void aValidatedPurchaseCreditsThePackOnce() throws Exception {
        long before = balance();
        client.purchase(SKU, 7, null, PaymentType.ANDROIDPLAYSTORE, "AT", callback, null);
        PurchaseResponse purchase = (PurchaseResponse) next();
        assertEquals(200, purchase.getStatusCode());
        assertNotNull(purchase.purchaseId);

        assertEquals(200, validate(SKU, purchase.purchaseId));
        // Validation adds 14000 fun money for this SKU; the repeated validation below must leave
        // the balance unchanged.
        assertEquals(before + 14000, balance());
        // a receipt is good for one purchase only
        assertEquals(404, validate(SKU, purchase.purchaseId));
        assertEquals(before + 14000, balance());
    }

    @Test
    public void aReceiptForAnotherProductIsRefused() throws Exception {
        long before = balance();
        client.purchase(SKU, 7, null, PaymentType.ANDROIDPLAYSTORE, "AT", callback, null);
        PurchaseResponse purchase = (PurchaseResponse) next();
        // The purchase is never validated, so the balance stays where it was.
        assertEquals(400, validate("com.ixledor.gta.twistpack.xl", purchase.purchaseId));
        assertEquals(before, balance());
    }
}
