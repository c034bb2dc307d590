/*
 * Either product details by sku or an error code and message; a result counts as success exactly
 * when its error code is null.
 */
package unnamed;

import java.util.HashMap;

public class StoreItemsResult {
    private HashMap<String, StoreItem> items;
    private Integer errorCode;
    private String errorMessage;

    public StoreItemsResult(HashMap<String, StoreItem> items, Integer error, String errorMessage) {
        this.items = items;
        this.errorCode = error;
        this.errorMessage = errorMessage;
    }

    /**
     * Unknown ids and error results both give null.
     */
    public StoreItem getItem(String productId) {
        if (items != null) {
            return items.get(productId);
        }
        return null;
    }

    public boolean isSuccess() {
        return (errorCode == null);
    }

}
