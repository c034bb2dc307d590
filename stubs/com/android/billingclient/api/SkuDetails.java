package com.android.billingclient.api;

/** Stand-in for a Play Billing product's details: id, title, price in micros and currency. */
public class SkuDetails {
    private final String sku;
    private final String title;
    private final long priceMicros;
    private final String currency;

    SkuDetails(String sku, String title, long priceMicros, String currency) {
        this.sku = sku;
        this.title = title;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public String getTitle() {
        return title;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
