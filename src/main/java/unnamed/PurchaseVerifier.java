/*
 * Checks a purchase and answers through the given callback.
 */
package unnamed;

public interface PurchaseVerifier {
    void verifyPurchase(PurchaseData purchase, VerificationCallback callback);
}
