/*
 * Read access to a purchase's JSON, verification data and sku.
 */
package unnamed;

public interface PurchaseData {
    String getJson();
    String getVerificationData();
    String getSku();
}
