package unnamed;

/**
 * One store purchase as GooglePurchaseHandler passes it on: the product id, the store's original
 * JSON and its signature (both null when the flow ended without a purchase), and the order id.
 */
public class PurchaseDetails implements PurchaseData {
    private final String sku;
    private final String json;
    private final String signature;
    private final String orderId;

    public PurchaseDetails(String sku, String json, String signature, String orderId) {
        this.sku = sku;
        this.json = json;
        this.signature = signature;
        this.orderId = orderId;
    }

    @Override
    public String getJson() {
        return json;
    }

    @Override
    public String getVerificationData() {
        return signature;
    }

    @Override
    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}
