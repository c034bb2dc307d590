package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.rennonex.app.core.network.AndroidUrlRequester;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** PURCHASE then VALIDATE_EXTERNAL_SHOP_PURCHASE as the coin shop sends them: the balance follows the validated purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ShopServerPurchaseTest {
    private static final String SKU = "com.ixledor.gta.twistpack.xs";
    private StandInServer server;
    private NrgsClient client;
    private final BlockingQueue<ResponseStatus> results = new ArrayBlockingQueue<>(10);
    private final ResultListener2 callback = results::add;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        client = new NrgsClient(new DisplayContent() {
            public String getTitle() { return "alias-1"; }
            public String getBody() { return "Pixel-1080x1920;3"; }
            public String getImageUrl() { return "app7"; }
            public String getButtonText() { return "en"; }
        }, new AndroidUrlRequester(false, 5000, true, null));
        for (ApiCategory c : ApiCategory.values()) client.setBaseUrl(c, server.baseUrl() + "/nrgs");
        client.setDefaultResolver(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
        client.setListener(new LoginFlow(client) {
            @Override
            protected LoginType getLoginType() {
                return LoginType.ANONYMOUS_LOGIN;
            }
        });
        client.anonymousRegister("AT", null, callback, null);
        assertEquals(200, next().getStatusCode());
        client.anonymousLogin(null, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResponseStatus next() throws InterruptedException {
        ResponseStatus r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

    private long balance() throws InterruptedException {
        client.getUserState(callback, null);
        return ((UserStateResponse) next()).balance.funMoney;
    }

    private int validate(String productId, Long purchaseId) throws InterruptedException {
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
        assertEquals(400, validate("com.ixledor.gta.twistpack.xl", purchase.purchaseId));
        assertEquals(before, balance());
    }
}
