/*
 * Holds the purchase being made and is told when it completes.
 */
package unnamed;

public interface PurchaseRequest {
    void setItem(PurchaseData item);
    PurchaseData getItem();
    boolean hasItem();
    void onComplete();
}
