package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Play Billing client. There is no store here: it connects (code 0) but knows no
 * products, so a store query answers an empty list and a purchase flow ends cancelled (code 1).
 * It answers unpaid. Only a test's own call {@link #testPays(String, long, String)} makes it pay:
 * it lists that product (price in micros, currency) and each flow for it ends in one purchased
 * Purchase, owned until consumed. {@link #testReset()} forgets all of it.
 * Listener calls arrive on the main looper, as the callers expect.
 */
public class BillingClient {
    static final Map<String, SkuDetails> catalog = new LinkedHashMap<>();
    static final Map<String, Purchase> owned = new LinkedHashMap<>();
    private static int orders;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    /** Test hook: the store lists sku at this price, and a flow for it pays. */
    public static synchronized void testPays(String sku, long priceMicros, String currency) {
        catalog.put(sku, new SkuDetails(sku, sku, priceMicros, currency));
    }

    /** Test hook: the store holds a paid purchase of sku that no app has consumed yet. */
    public static synchronized void testOwns(String sku) {
        Purchase purchase = Purchase.of("order-" + (++orders), sku, "token-" + orders);
        owned.put(purchase.getPurchaseToken(), purchase);
    }

    /** Test hook: back to the unpaid store without products or purchases. */
    public static synchronized void testReset() {
        catalog.clear();
        owned.clear();
    }

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(result(0, null)));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                if (catalog.containsKey(sku)) found.add(catalog.get(sku));
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(result(0, null), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return result(-1, "Service disconnected");
        final String sku = params.skuDetails.getSku();
        final List<Purchase> bought = new ArrayList<>();
        synchronized (BillingClient.class) {
            if (catalog.containsKey(sku)) {
                Purchase purchase = Purchase.of("order-" + (++orders), sku, "token-" + orders);
                owned.put(purchase.getPurchaseToken(), purchase);
                bought.add(purchase);
            }
        }
        main.post(() -> {
            if (bought.isEmpty()) listener.onPurchasesUpdated(result(1, "User canceled"), null);
            else listener.onPurchasesUpdated(result(0, null), bought);
        });
        return result(0, null);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(result(0, null), new ArrayList<>(owned.values()));
        }
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.purchaseToken;
        final boolean known;
        synchronized (BillingClient.class) {
            known = owned.remove(token) != null;
        }
        main.post(() -> responseListener.onConsumeResponse(known ? result(0, null) : result(8, "Item not owned"), token));
    }
}
