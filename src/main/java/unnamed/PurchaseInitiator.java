/*
 * Entry points a caller uses to buy, list and restore products.
 */
package unnamed;

public interface PurchaseInitiator {
    void triggerPurchase(String skuId, PurchaseResultHandler resultHandler, PurchaseRequest item, PurchaseVerifier verifier, Lifecycle loader);
    void getStoreItems(String[] skuIds, StoreItemsCallback callback, Lifecycle loader);
    boolean restorePurchases(PurchaseResultHandler resultHandler, PurchaseRequest item, PurchaseVerifier verifier);
}
