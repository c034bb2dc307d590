/*
 * Base for store handlers: holds the outcome callback, the verifier, the current request and a
 * flag marking one purchase in progress. The lifecycle methods only log, and subclasses extend
 * them.
 */
package unnamed;

import android.app.Activity;

public abstract class PurchaseHandler {
    public static final int ERROR_MARKET = 0xFFFF;
    public static final String DEBUG_PURCHASE_ITEM = "android.test.purchased";

    public enum PurchaseType {
        OneTime,
        Consumable
    }

    /**
     * Given once by the constructor; subclasses report outcomes here.
     */
    protected PurchaseCallback callback;
    protected PurchaseVerifier verifier;
    protected PurchaseRequest currentPurchase;
    /**
     * Read and written only under lock through the two accessors, so billing callbacks on other
     * threads see the latest value.
     */
    private Boolean purchaseInProgress = false;
    private final Object lock = new Object();

    public PurchaseHandler(PurchaseCallback callback) {
        this.callback = callback;
    }

    public void setVerifier(PurchaseVerifier verifier) {
        this.verifier = verifier;
    }

    public void setCurrentPurchase(PurchaseRequest item) {
        currentPurchase = item;
    }

    public void onCreate(Activity activity) {
        LogFacade.info("** PurchaseHandler onCreate **");
    }

    public void onResume(Activity activity) {
        LogFacade.info("** PurchaseHandler onResume **");
    }

    public void onDestroy() {
        LogFacade.info("** PurchaseHandler onDestroy **");
    }

    /**
     * Subclasses set this when a purchase starts and clear it when it ends.
     */
    protected void setPurchaseInProgress(boolean value) {
        synchronized (lock) {
            LogFacade.info("** BILLING ** => purchase in progress: " + value);
            purchaseInProgress = value;
        }
    }

    protected boolean isPurchaseInProgress() {
        synchronized (lock) {
            return purchaseInProgress;
        }
    }

}
