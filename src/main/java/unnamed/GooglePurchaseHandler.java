/*
 * Runs Play Billing purchases of consumable in-app products, one at a time, and turns each outcome
 * into a PurchaseCallback call. startPurchase marks a purchase in progress and launches the
 * billing flow with SkuDetails cached through setStoreItems, reconnecting first if needed. The
 * library then calls onPurchasesUpdated, which consumes each bought item and passes it to the
 * verifier with this handler as its callback. Launch failures, cancels, pending purchases and
 * other errors go to onVerified, which clears the in-progress flag, completes the current request
 * and maps the response code to a callback method.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;

public class GooglePurchaseHandler extends PurchaseHandler implements VerificationCallback, PurchasesUpdatedListener {
    /**
     * Built by initBillingClient with this handler as purchase listener; onDestroy drops it only
     * when it reports ready.
     */
    private BillingClient billingClient;
    /**
     * Details from the last successful product query, stored by PurchaseController; findStoreItem
     * searches only this list, so a sku missing here fails with code 4.
     */
    private List<SkuDetails> storeItems;
    /**
     * Type of the purchase in flight; processPurchase treats null as Consumable and hands only
     * consumables to handlePurchase.
     */
    private PurchaseType pendingType;
    /**
     * Sku of the purchase in flight; onVerified reports all its outcomes under this id, not the
     * sku inside the returned purchase.
     */
    private String pendingSku;
    /**
     * Written only by the connection listener; startPurchase and buildStoreItems refuse to work
     * while it is false.
     */
    private boolean billingReady = false;

    /**
     * Opens the purchase screen for one sku; it can run later from the connection callback, so it
     * holds the activity only through a weak reference.
     */
    static class PurchaseLauncher implements Runnable {
        final WeakReference<Activity> activityRef;
        final SkuDetails storeItem;
        final String sku;
        BillingClient billingClient;
        GooglePurchaseHandler handler;

        PurchaseLauncher(Activity activity, BillingClient billingClient, SkuDetails details, String skuId, GooglePurchaseHandler handler) {
            this.activityRef = new WeakReference<>(activity);
            this.storeItem = details;
            this.sku = skuId;
            this.billingClient = billingClient;
            this.handler = handler;
        }

        @Override
        public void run() {
            LogFacade.info("BILLING: launchBillingFlow skuId: " + sku);
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(storeItem)
                .build();
            // With no client, a code-3 result with a debug message is built so the failure follows
            // the same error path as a rejected launch.
            BillingResult success = (billingClient != null) ? billingClient.launchBillingFlow(activityRef.get(), billingFlowParams) : BillingResult.newBuilder()
                .setResponseCode(3)
                .setDebugMessage("No billingClient available!")
                .build();
            // Code 0 means the screen opened and the outcome arrives later through
            // onPurchasesUpdated; any other code is reported now with empty purchase details.
            if (success.getResponseCode() != 0) {
                PurchaseDetails details = new PurchaseDetails(sku, null, null, null);
                handler.onVerified(success, details);
            }
            // The client and handler are released after the run, since the connection listener may
            // still hold this launcher.
            billingClient = null;
            handler = null;
        }
    }

    public GooglePurchaseHandler(PurchaseCallback callback) {
        super(callback);
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        // Keeps a second onCreate from replacing a live client and its connection.
        if (billingClient == null) {
            initBillingClient(activity);
        }
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // Once onDestroy has dropped the client, the next resume builds and connects a new one.
        if (billingClient == null) {

            initBillingClient(activity);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A client that is not ready yet is left in place and not ended.
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
        // Empties the list object given to setStoreItems, then drops it, so no launch uses details
        // from before destruction.
        if (storeItems != null) {
            storeItems.clear();
            storeItems = null;
        }
    }

    public boolean isBillingReady() {
        return billingReady;
    }

    /**
     * Keeps the caller's list itself, so later changes to it are seen by findStoreItem.
     */
    public void setStoreItems(List<SkuDetails> storeItems) {
        this.storeItems = storeItems;
    }

    public BillingClient getBillingClient() {
        return billingClient;
    }

    /**
     * Final step of a purchase, reached from launch failures, update errors, pending purchases and
     * the verifier.
     */
    @Override
    public void onVerified(Object error, Object state) {
        // Anything that is not a BillingResult counts as no result, which is treated as success;
        // anything not PurchaseDetails becomes null data.
        BillingResult billingResult = (error instanceof BillingResult) ? (BillingResult)error : null;
        PurchaseDetails data = (state instanceof PurchaseDetails) ? (PurchaseDetails)state : null;
        // Cleared before any callback, so a callback that starts the next purchase is not rejected
        // by beginPurchase.
        setPurchaseInProgress(false);
        if (currentPurchase != null) {
            currentPurchase.onComplete();
        }
        if (callback != null) {
            // Example mapping: no result or code 0 completes; 1 cancels; 2, which handlePurchase
            // builds from a PENDING purchase, gives ERROR_PENDING; anything else, such as 4 for a
            // missing sku, gives ERROR_MARKET with the debug message or an empty string.
            if (billingResult == null || billingResult.getResponseCode() == 0) /* success */ {
                // Purchase details travel in the second argument, which PurchaseController casts
                // to PurchaseData when it is one.
                callback.onPurchaseComplete(pendingSku, data, 0, 0);
            } else if (billingResult.getResponseCode() == 1) /* user canceled the flow */ {
                callback.onPurchaseCancelled(pendingSku);
            } else if (billingResult.getResponseCode() == 2) /* cannot complete purchase */ {
                String message = "";
                if (billingResult.getDebugMessage() != null) {
                    message = billingResult.getDebugMessage();
                }
                callback.onPurchaseError(pendingSku, PurchaseResultHandler.ERROR_PENDING, message);
            } else {
                String message = "";
                if (billingResult.getDebugMessage() != null) {
                    message = billingResult.getDebugMessage();
                }
                callback.onPurchaseError(pendingSku, ERROR_MARKET, message);
            }
        }
    }

    /**
     * Returns false when billing is not connected or a purchase is already running; after true,
     * the outcome arrives only through the callback.
     */
    public boolean startPurchase(Activity activity, String skuId, PurchaseType type) {
        if (!isBillingReady()) return false;

        pendingType = type;
        pendingSku = skuId;
        // Prepare Google In-App Billing
        String id = beginPurchase(skuId);
        // beginPurchase yields null while a purchase is running; otherwise it sets the flag and
        // returns skuId unchanged.
        if (id != null) {
            launchBillingFlow(activity, id);
            return true;
        }
        return false;
    }

    /**
     * Reads the client's local purchase cache for in-app items and keeps only PURCHASED ones as
     * maps with keys sku, receipt, receipt_verification and json; a null list gives an empty
     * result.
     */
    public List<HashMap<String, String>> queryPurchases() {
        List<HashMap<String, String>> results = new ArrayList<>();
        // Uses billingClient directly, so onCreate or onResume must have built it first.
        List<Purchase> purchases = billingClient.queryPurchases("inapp").getPurchasesList();
        if (purchases == null) {
            return results;
        }
        for(Purchase entry : purchases) {
            if (entry.getPurchaseState() == 1 /* PURCHASED */) {
                HashMap<String, String> itemStateMap = new HashMap<>();
                itemStateMap.put("sku", entry.getSku());
                itemStateMap.put("receipt", entry.getPurchaseToken());
                itemStateMap.put("receipt_verification", entry.getSignature());
                itemStateMap.put("json", entry.getOriginalJson());
                results.add(itemStateMap);
            }
        }
        return results;
    }

    /**
     * Rebuilds a Purchase from its JSON and signature and feeds it to handlePurchase; a JSON parse
     * error is only printed and nothing is reported.
     */
    public void processPurchase(String json, String signature, VerificationCallback callback) {
        try {
            Purchase details = new Purchase(json, signature);
            // With no purchase started, as during a restore, the type defaults to Consumable so
            // restored items are consumed; a OneTime type skips them.
            if (pendingType == null) {
                pendingType = PurchaseType.Consumable;
            }
            if (pendingType == PurchaseType.Consumable) {
                handlePurchase(details);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Library callback for purchase changes after a billing flow or other updates.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Code 0 with a list: each purchase goes through handlePurchase, one consume per purchase.
        if (billingResult.getResponseCode() == 0 && list != null) {
            for(Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == 7 /* BillingResponseCode::ITEM_ALREADY_OWNED */) {
            consumeOwnedPurchases();
        } else {
            PurchaseDetails state = new PurchaseDetails(pendingSku, null, null, null);
            onVerified(billingResult, state);
        }
    }

    /**
     * Returns null while billing is not connected; duplicate skus keep the later entry.
     */
    public StoreItemsResult buildStoreItems(List<SkuDetails> skuDetailsList) {
        if (!isBillingReady()) return null;
        HashMap<String, StoreItem> items = new HashMap<String, StoreItem>();
        for(SkuDetails details : skuDetailsList) {
            StoreItem item = new StoreItem();
            item.sku = details.getSku();
            item.title = details.getTitle();
            // Micros to currency units, e.g. 1990000 micros becomes 1.99.
            item.price = ((double) details.getPriceAmountMicros()) / 1000000;
            item.currencyCode = details.getPriceCurrencyCode();
            items.put(details.getSku(), item);
        }
        return new StoreItemsResult(items, null, null);
    }

    /**
     * This handler is the purchase listener, so results come to onPurchasesUpdated; pending
     * purchases are enabled, which is why handlePurchase handles state 2.
     */
    private void initBillingClient(Activity activity) {
        LogFacade.info("BILLING: init billing client");
        billingClient = BillingClient.newBuilder(activity)
            .setListener(this)
            .enablePendingPurchases()
            .build();
        // Connects at once with no follow-up task; billingReady changes when setup finishes.
        connectBillingClient(null);
    }

    /**
     * A new listener per connection attempt, each with its own follow-up task.
     */
    private BillingClientStateListener billingStateListener(final Runnable runOnSuccess) {
        return new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The task runs after setup whatever the code, so after a failed setup a
                // PurchaseLauncher still tries and reports its own launch error.
                billingReady = (billingResult.getResponseCode() == 0);
                if (runOnSuccess != null) {
                    runOnSuccess.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag; the next runWhenReady reconnects.
                LogFacade.info("BILLING: disconnected");
                billingReady = false;
            }
        };
    }

    private void connectBillingClient(Runnable runOnSuccess) {
        billingClient.startConnection(billingStateListener(runOnSuccess));
    }

    /**
     * If details exist, launches now or after reconnecting; if not, ends the purchase through
     * onVerified with code 4, which it reports as ERROR_MARKET.
     */
    private void launchBillingFlow(Activity activity, final String skuId) {
        final SkuDetails storeItem = findStoreItem(skuId);
        pendingSku = skuId;
        if (storeItem != null) {
            runWhenReady(new PurchaseLauncher(activity, billingClient, storeItem, skuId, this));
        } else {
            BillingResult response = BillingResult
                .newBuilder()
                .setDebugMessage("No details found for skuId: " + skuId)
                .setResponseCode(4)
                .build();
            PurchaseDetails details = new PurchaseDetails(skuId, null, null, null);
            onVerified(response, details);
        }
    }

    /**
     * Case-insensitive scan in list order; the first match wins, and no list gives null.
     */
    private SkuDetails findStoreItem(String skuId) {
        if (storeItems != null) {
            for (SkuDetails entry : storeItems) {
                if (entry.getSku().equalsIgnoreCase(skuId)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Consumes every cached in-app purchase, not only the owned sku; pending ones are reported as
     * pending.
     */
    private void consumeOwnedPurchases() {
        List<Purchase> purchaseList = billingClient.queryPurchases("inapp").getPurchasesList();
        if (purchaseList != null && !purchaseList.isEmpty()) {
            for(Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Allows one purchase at a time: a call made before onVerified clears the flag gets null.
     */
    private String beginPurchase(String skuId) {
        if (isPurchaseInProgress()) {
            LogFacade.error("Failed to initiate new purchase");
            return null;
        }
        setPurchaseInProgress(true);
        LogFacade.info("** BILLING ** => Starting purchase for id: " + skuId);
        return skuId;
    }

    /**
     * Static, so the listener keeps the callback, request and verifier current at creation; later
     * setters do not change a consume already under way.
     */
    private static ConsumeResponseListener createConsumeListener(final Purchase entry, final PurchaseData data, final PurchaseCallback callback, final PurchaseRequest currentPurchase, final PurchaseVerifier verifier, final VerificationCallback verifyCallback) {
        return new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                // A failed consume reports the library code and message straight to the callback,
                // without going through onVerified.
                if (billingResult.getResponseCode() != 0) {
                    LogFacade.info("BILLING: " + billingResult.getDebugMessage());
                    if (callback != null) {
                        callback.onPurchaseError(entry.getSku(), billingResult.getResponseCode(), billingResult.getDebugMessage());
                    }
                    return;
                }
                // The request records the purchase before verification, and the verifier gets this
                // handler as callback, so its answer ends in onVerified.
                if (currentPurchase != null) {
                    currentPurchase.setItem(data);
                }
                if (verifier != null) {
                    verifier.verifyPurchase(data, verifyCallback);
                }
            }
        };
    }

    /**
     * PURCHASED items are consumed; a PENDING item ends the purchase as pending; any other state
     * is ignored.
     */
    private void handlePurchase(final Purchase entry) {
        final PurchaseDetails data = new PurchaseDetails(entry.getSku(), entry.getOriginalJson(), entry.getSignature(), entry.getOrderId());
        if (entry.getPurchaseState() == 1 /* PURCHASED */) {
            consumePurchase(entry, createConsumeListener(entry, data, callback, currentPurchase, verifier, this));
        } else if (entry.getPurchaseState() == 2 /* PENDING */) {
            // The response code is the state value 2, which onVerified maps to ERROR_PENDING.
            BillingResult response = BillingResult
                .newBuilder()
                .setDebugMessage("The purchase for skuId: " + entry.getSku() + " is pending.")
                .setResponseCode(entry.getPurchaseState())
                .build();
            onVerified(response, data);
        }
    }

    private void consumePurchase(Purchase purchase, ConsumeResponseListener listener) {
        LogFacade.info("BILLING: consumePurchaseAsync called");
        ConsumeParams consumeParams = ConsumeParams
            .newBuilder()
            .setPurchaseToken(purchase.getPurchaseToken())
            .build();
        // Asynchronous; the listener runs later with the result.
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Runs at once when connected; otherwise reconnects and runs the task from the setup callback.
     */
    private void runWhenReady(Runnable runOnSuccess) {
        if (billingReady) {
            runOnSuccess.run();
        } else {
            connectBillingClient(runOnSuccess);
        }
    }

}
