// Stand-in for the IronSource ad network SDK (not served): an ad is always there, shows nothing and reports its callbacks.
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    private final String message;

    public IronSourceError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
