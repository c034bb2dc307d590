/*
 * Front end for in-app purchases: it passes activity lifecycle events to a GooglePurchaseHandler,
 * starts purchases, queries product details and restores owned purchases. The handler's callbacks
 * come back here and go on to the caller's PurchaseResultHandler. Each triggerPurchase or
 * restorePurchases replaces the stored result handler, request and verifier, so only the latest
 * caller hears outcomes. A purchase calls the loader's begin when it starts, and each of the three
 * outcome callbacks calls end.
 */
package unnamed;

import android.app.Activity;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

public class PurchaseController implements PurchaseCallback, PurchaseInitiator {
    /**
     * Supplies the activity for the billing flow; cleared in onDestroy.
     */
    private ActivityProvider config;
    /**
     * Set by the latest triggerPurchase or restorePurchases; while it is null, outcomes are only
     * logged.
     */
    private PurchaseResultHandler resultHandler;
    private final GooglePurchaseHandler handler;
    /**
     * Loader from the latest triggerPurchase or getStoreItems; getStoreItems stores it without
     * calling begin.
     */
    private Lifecycle loader;

    public PurchaseController(ActivityProvider config) {
        this.config = config;
        handler = new GooglePurchaseHandler(this);
    }

    public void onCreate(Activity activity) {
        handler.onCreate(activity);
    }

    public void onResume(Activity activity) {
        handler.onResume(activity);
    }

    /**
     * Verifier and request are cleared first, so a consume listener created after this captures
     * nulls.
     */
    public void onDestroy() {
        handler.setVerifier(null);
        handler.setCurrentPurchase(null);
        handler.onDestroy();
        config = null;
    }

    @Override
    public void onPurchaseComplete(String skuId, Object error, int errorCode, int responseCode) {
        if (loader != null) {
            loader.end();
        }
        if (resultHandler != null) {
            // The handler passes purchase details in the error-typed argument; they reach the
            // result handler only if they are PurchaseData, else null.
            PurchaseData data = (error instanceof PurchaseData) ? (PurchaseData)error : null;
            resultHandler.onSuccess(skuId, data);
        } else LogFacade.info("onPurchaseComplete - resultHandler == null");
    }

    @Override
    public void onPurchaseCancelled(String skuId) {
        if (loader != null) {
            loader.end();
        }
        if (resultHandler != null) {
            resultHandler.onCancel(skuId);
        } else LogFacade.info("onPurchaseCancelled - resultHandler == null");
    }

    @Override
    public void onPurchaseError(String skuId, int errorCode, String errorMessage) {
        if (loader != null) {
            loader.end();
        }
        if (resultHandler != null) {
            // Only the numeric code is wrapped into the ErrorStatus.
            resultHandler.onError(skuId, new ErrorStatus(errorCode));
        } else LogFacade.info("onPurchaseError - resultHandler == null");
    }

    /**
     * Request and verifier go to the handler before starting, because the consume listener
     * captures them when it is created.
     */
    @Override
    public void triggerPurchase(final String skuId, final PurchaseResultHandler resultHandler, PurchaseRequest item, PurchaseVerifier verifier, Lifecycle loader) {
        this.loader = loader;
        this.resultHandler = resultHandler;
        handler.setCurrentPurchase(item);
        handler.setVerifier(verifier);
        if (this.loader != null) {
            this.loader.begin();
        }
        // False means not connected or a purchase already running; it becomes error code 0, which
        // also ends the loader.
        if (!handler.startPurchase(config.getActivity(), skuId, PurchaseHandler.PurchaseType.Consumable)) {
            onPurchaseError(skuId, 0, "Trigger Purchase Failed");
        }
    }

    /**
     * Details are cached on the handler before the result is built, because launchBillingFlow
     * finds skus only in that cache.
     */
    private static SkuDetailsResponseListener storeItemsListener(final GooglePurchaseHandler handler, final StoreItemsCallback callback) {
        return new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                StoreItemsResult result;
                // Failure carries the library code and message; success passes on buildStoreItems'
                // result, which is null if billing disconnected meanwhile.
                if (billingResult.getResponseCode() == 0 && skuDetailsList != null) {
                    LogFacade.info("BILLING: getStoreItems successful");
                    handler.setStoreItems(skuDetailsList);
                    result = handler.buildStoreItems(skuDetailsList);
                } else {
                    result = new StoreItemsResult(null, billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                callback.onStoreItems(result);
            }
        };
    }

    /**
     * A null callback returns before any query; without a connection or client it answers at once
     * with code 3.
     */
    @Override
    public void getStoreItems(String[] productIds, StoreItemsCallback callback, Lifecycle loader) {
        this.loader = loader;
        if (callback == null) return;
        if (isBillingAvailable()) {
            List<String> skuList = Arrays.asList(productIds);
            SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
            builder.setSkusList(skuList).setType("inapp");
            BillingClient billingClient = handler.getBillingClient();
            if (billingClient != null) {
                billingClient.querySkuDetailsAsync(builder.build(), storeItemsListener(handler, callback));
                return;
            }
        }
        callback.onStoreItems(new StoreItemsResult(null, 3, "Billing not available"));
    }

    public boolean isBillingAvailable() {
        return handler.isBillingReady();
    }

    /**
     * Returns true once purchases are handed to processPurchase: each cached purchased item or,
     * when there are none, the item held by the request; otherwise false, with nothing reported.
     */
    @Override
    public boolean restorePurchases(PurchaseResultHandler resultHandler, PurchaseRequest item, PurchaseVerifier verifier) {
        this.resultHandler = resultHandler;
        handler.setCurrentPurchase(item);
        handler.setVerifier(verifier);
        List<HashMap<String, String>> purchases = handler.queryPurchases();
        if (!purchases.isEmpty()) {
            for (HashMap<String, String> entry : purchases) {
                String signature = entry.get("receipt_verification");
                String json = entry.get("json");
                // Each item is consumed and verified; the wrapper callback only forwards to the
                // handler's onVerified.
                handler.processPurchase(json, signature, new VerificationCallback() {
                    @Override
                    public void onVerified(Object error, Object verification) {
                        handler.onVerified(error, verification);
                    }
                });
            }
        } else if (item != null && item.hasItem()) {
            PurchaseData data = item.getItem();
            handler.processPurchase(data.getJson(), data.getVerificationData(), new VerificationCallback() {

                @Override
                public void onVerified(Object error, Object verification) {
                    handler.onVerified(error, verification);
                }
            });
        } else return false;
        return true;
    }
}
