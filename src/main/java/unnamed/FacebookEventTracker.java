/*
 * Sends analytics events to the Facebook SDK's AppEventsLogger, mapping each tracker callback to a
 * standard or custom event name with parameters such as content id, level or currency. The
 * constructor sets the SDK application id and name and optional debug logging, then onActivity
 * builds the logger for the given activity; a later onActivity call swaps in a new logger. Logging
 * and the swap both run under one lock, so events and logger replacement never interleave. Amount
 * strings are normalized with the NumberFormatter's separators before parsing, and the user,
 * device, session, flush and base-event callbacks do nothing here.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.ixledor.gta.app.models.ApiConfigModel;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class FacebookEventTracker extends AnalyticsTracker implements ActivityCallback {

    /**
     * Guards facebookLogger, shared by onActivity and every track method.
     */
    private final Object lock = new Object();

    /**
     * Written on each onActivity call but not read in this class.
     */
    private WeakReference<Activity> activityRef;
    private AppEventsLogger facebookLogger;
    /**
     * Holds the NumberFormatter passed as participantProfile, not the FacebookConfig constructor
     * parameter, and supplies the separators used to parse amounts.
     */
    private final NumberFormatter config;

    FacebookEventTracker(Activity activity, NumberFormatter participantProfile, ApiConfigModel.FacebookConfig config, LoggingBehavior loggingBehavior) {
        FacebookSdk.setApplicationId(config.key);
        FacebookSdk.setApplicationName(config.displayName);
        // A non-null behavior turns on SDK debug mode and adds that log category; null leaves SDK
        // logging as it is.
        if (loggingBehavior != null) {
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(loggingBehavior);
        }
        this.config = participantProfile;
        // Runs last so the logger exists before any track call.
        onActivity(activity);
    }

    @Override
    protected void trackEcommercePurchase(String productPrice, String productCurrency, String productSku) throws NumberFormatException {
        // Without a formatter the purchase is not logged and nothing is reported.
        if (config != null) {
            synchronized (lock) {
                Bundle parameters = new Bundle();
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, productSku);
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                // Group separators are removed before the decimal separator becomes ".", and the
                // order matters: with group "." and decimal ",", "1.234,56" becomes "1234,56" and
                // then "1234.56". A result that is still not a plain number throws
                // NumberFormatException, and an unknown currency code makes Currency.getInstance
                // throw IllegalArgumentException.
                facebookLogger.logPurchase(new BigDecimal(productPrice.replace(config.getGroupSeparator(), "").replace(config.getDecimalSeparator2(), ".")), Currency.getInstance(productCurrency), parameters);
            }
        }
    }

    @Override
    protected void trackFirstPurchase(String numberFormatter, String currencyCode) throws NumberFormatException {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            // First purchases are reported under the standard added-to-wishlist event name, with
            // the parsed amount as the value.
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, Double.valueOf(numberFormatter.replace(config.getGroupSeparator(), "").replace(config.getDecimalSeparator2(), ".")), parameters);
        }
    }

    @Override
    protected void trackSecondPurchase(String numberFormatter, String currencyCode) throws NumberFormatException {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            // Second and third purchases use custom event names; the amount is parsed as in
            // trackEcommercePurchase.
            facebookLogger.logEvent("Second Purchase", Double.valueOf(numberFormatter.replace(config.getGroupSeparator(), "").replace(config.getDecimalSeparator2(), ".")), parameters);
        }
    }

    @Override
    protected void trackThirdPurchase(String numberFormatter, String currencyCode) throws NumberFormatException {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            facebookLogger.logEvent("Third Purchase", Double.valueOf(numberFormatter.replace(config.getGroupSeparator(), "").replace(config.getDecimalSeparator2(), ".")), parameters);
        }
    }

    @Override
    protected void trackLargePurchase(String numberFormatter, String currencyCode) throws NumberFormatException {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currencyCode);
            // Large purchases go out as the standard spent-credits event.
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, Double.valueOf(numberFormatter.replace(config.getGroupSeparator(), "").replace(config.getDecimalSeparator2(), ".")), parameters);
        }
    }

    @Override
    protected void trackSoiBonus() {
        synchronized (lock) {
            facebookLogger.logEvent("Full Registration");
        }
    }

    @Override
    protected void trackLevelUp(String level) {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
        }
    }

    @Override
    protected void trackGameDownload(String gameId) {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, gameId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            // Downloads map to the standard viewed-content event, while game sessions below map to
            // added-to-cart.
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, parameters);
        }
    }

    @Override
    protected void trackGameSession(String gameId) {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, gameId);
            parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
            facebookLogger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_CART, parameters);
        }
    }

    @Override
    protected void trackDailyBonus(String bonusNumber) {
        synchronized (lock) {
            // The event name joins an action string, " Day " and the bonus number.
            facebookLogger.logEvent(event.getAction() + " Day " + bonusNumber);
        }
    }

    @Override
    public void onActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        synchronized (lock) {
            // A new logger is bound to each activity passed in; the previous one is dropped.
            facebookLogger = AppEventsLogger.newLogger(activity);
        }
    }

    @Override
    protected void trackVipLevelUp(String newVipLevel) {
        synchronized (lock) {
            Bundle parameters = new Bundle();
            parameters.putString("VIP Level", newVipLevel);
            facebookLogger.logEvent("VIP Level Up", parameters);
        }
    }

    @Override
    public void setUserProperties(HashMap<String, String> userProperties) {

    }

    @Override
    public void flush() {

    }

    @Override
    public void setDeviceProperties(HashMap<String, String> deviceProperties) {
    }

    @Override
    public void startSession() {

    }

    @Override
    protected void trackBaseEvent(String identifier) {
    }
}
