/*
 * Declares accessors returning a PaymentType, a PurchaseVerifier and a PurchaseInitiator.
 */
package unnamed;

public interface GameDataProvider {
    PaymentType getConfig();

    PurchaseVerifier getState();

    PurchaseInitiator getResources();
}
