package unnamed;

/**
 * One Play purchase as GooglePurchaseHandler reports it: the SKU, the purchase JSON and its
 * signature (the verification data), and the order id. Failed outcomes carry only the SKU.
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
