package com.android.billingclient.api;

import java.util.List;

/** Stand-in for the Play Billing listener of product query results. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
