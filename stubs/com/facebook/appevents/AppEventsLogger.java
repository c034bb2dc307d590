package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/** Stand-in for the Facebook SDK's app events logger: records each event with its value and parameters. */
public class AppEventsLogger {
    /** Every event logged by any logger, in order. */
    public static final List<LoggedEvent> logged = new ArrayList<>();

    public static AppEventsLogger newLogger(Context context) { return new AppEventsLogger(); }

    public void logEvent(String name) { logged.add(new LoggedEvent(name, null, null)); }

    public void logEvent(String name, Bundle parameters) { logged.add(new LoggedEvent(name, null, parameters)); }

    public void logEvent(String name, double valueToSum, Bundle parameters) { logged.add(new LoggedEvent(name, valueToSum, parameters)); }

    public void logPurchase(BigDecimal amount, Currency currency, Bundle parameters) {
        // The SDK puts the currency in the parameters under the name fb_mobile_purchase; this stub
        // appends its code to the name.
        logged.add(new LoggedEvent("fb_mobile_purchase " + currency.getCurrencyCode(), amount.doubleValue(), parameters));
    }

    public static class LoggedEvent {
        public final String name;
        public final Double value;
        public final Bundle parameters;

        LoggedEvent(String name, Double value, Bundle parameters) { this.name = name; this.value = value; this.parameters = parameters; }
    }
}
