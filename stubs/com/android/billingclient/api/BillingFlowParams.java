package com.android.billingclient.api;

/** Stand-in for the Play Billing purchase flow parameters: the product to buy. */
public class BillingFlowParams {
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSkuDetails(SkuDetails details) {
            params.skuDetails = details;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
