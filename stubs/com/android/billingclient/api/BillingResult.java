package com.android.billingclient.api;

/** Stand-in for the Play Billing result: a response code (0 = ok) and a debug message. */
public class BillingResult {
    private int responseCode;
    private String debugMessage;

    public static Builder newBuilder() {
        return new Builder();
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }

    public static class Builder {
        private final BillingResult result = new BillingResult();

        public Builder setResponseCode(int code) {
            result.responseCode = code;
            return this;
        }

        public Builder setDebugMessage(String message) {
            result.debugMessage = message;
            return this;
        }

        /**
         * Build returns the builder's own object, so setter calls made after a build change
         * results already handed out; Play Billing builds a new one each time.
         */
        public BillingResult build() {
            return result;
        }
    }
}
