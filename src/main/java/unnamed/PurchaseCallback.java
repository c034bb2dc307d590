/*
 * Receives the outcome of one purchase: completed, cancelled or failed, each keyed by sku.
 */
package unnamed;

public interface PurchaseCallback {
    void onPurchaseCancelled(String skuId);
    void onPurchaseError(String skuId, int errorCode, String errorMessage);
    void onPurchaseComplete(String skuId, Object error, int errorCode, int responseCode);
}
