/*
 * Final outcome of a purchase for the caller, with a pending-purchase code.
 */
package unnamed;

public interface PurchaseResultHandler {
    int ERROR_PENDING = 66;
    void onSuccess(String purchaseId, PurchaseData data);
    void onError(String purchaseId, ErrorStatus errorStatus);
    void onCancel(String purchaseId);
}
