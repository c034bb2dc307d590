/*
 * Receives a product details result, success or failure.
 */
package unnamed;

public interface StoreItemsCallback {
    void onStoreItems(StoreItemsResult result);
}
