/*
 * Forwards tracker events to Firebase Analytics. Each event's bundle is filled from the category,
 * the stored user properties, the stored device properties and then the event's own parameters, in
 * that order, so a later key overwrites an earlier one of the same name. setUserProperties and
 * setDeviceProperties fill the two stored maps, and user properties are also pushed to Firebase as
 * the user id or user properties. Purchase events additionally get Firebase's value and currency
 * parameters.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class FirebaseTracker extends AbstractTracker {

    private FirebaseAnalytics firebaseAnalytics;

    public FirebaseTracker(Context context, String universalAnalyticsId) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        // The universal analytics id is kept in category and added to each event under
        // "universal_analytics_id".
        this.category = universalAnalyticsId;
        eventParams = new HashMap<>();
        userParams = new HashMap<>();
    }

    @Override
    protected void sendEvent(String eventName, HashMap<String, Object> eventParams) {
        // Spaces become underscores, so "Purchase Successful" is sent as "Purchase_Successful",
        // which is also the form the purchase check below compares against.
        String params = eventName.replaceAll(" ", "_");

        Bundle bundle = new Bundle();
        if (category != null) {
            bundle.putString("universal_analytics_id", category);
        }

        // this.eventParams is the field filled by setUserProperties; the eventParams parameter
        // shadows it.
        for(Map.Entry<String, String> entry : this.eventParams.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        // userParams holds the device properties.
        for(Map.Entry<String, String> entry : userParams.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }

        if (eventParams != null) {
            for (String key : eventParams.keySet()) {
                putBundleValue(bundle, key, eventParams.get(key));
            }
            // Purchase events also carry the price and currency as value
            if (params.equals("ecommerce_purchase") ||
                params.equals("Purchase_Successful") ||
                params.equals("Purchase_FirstPurchase")) {

                // A missing or unparseable Price leaves the value at 0.0; the parse error is only
                // printed.
                double amount = 0.0;
                Object price = eventParams.get("Price");
                if (price != null){
                    try{
                        amount = Double.valueOf(price.toString());
                    } catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }
                bundle.putDouble(FirebaseAnalytics.Param.VALUE, amount);

                Object currencyCode = eventParams.get("CurrencyCode");
                // A missing CurrencyCode is sent as an empty string.
                String currency = (currencyCode != null) ? currencyCode.toString() : "";
                bundle.putString(FirebaseAnalytics.Param.CURRENCY, currency);

            }

        }
        firebaseAnalytics.logEvent(params, bundle);
    }

    /**
     * Copies one value by its runtime type; values of other types, such as Boolean or Float, are
     * left out of the bundle.
     */
    private void putBundleValue(Bundle bundle, String key, Object value) {
        if (value instanceof String) {
            bundle.putString(key, String.valueOf(value));
        } else if (value instanceof Integer) {
            bundle.putInt(key, ((Integer) value).intValue());
        } else if (value instanceof Long) {
            bundle.putLong(key, ((Long) value).longValue());
        } else if (value instanceof Double) {
            bundle.putDouble(key, ((Double) value).doubleValue());
        } else if (value instanceof ArrayList) {
            ArrayList<Bundle> bundles = new ArrayList<>();
            for (Object element : (ArrayList) value) {
                Bundle innerBundle = new Bundle();
                if (element instanceof HashMap) {
                    HashMap map = (HashMap) element;
                    for (Object k : map.keySet()) {
                        if (k instanceof String) {
                            putBundleValue(innerBundle, k.toString(), map.get(k));
                        }
                    }
                }
                bundles.add(innerBundle);
            }
            bundle.putParcelableArrayList(key, bundles);
        }
    }

    @Override
    public void setUserProperties(HashMap<String, String> userProperties) {
        if (userProperties != null && !userProperties.isEmpty()) {
            for (Map.Entry<String, String> userProperty : userProperties.entrySet()) {
                String key = userProperty.getKey();
                String value = userProperty.getValue();
                // Entries with a null or empty key or value are skipped.
                if (!(key == null || key.isEmpty() || value == null || value.isEmpty())) {
                    // "UserID" in any letter case becomes the Firebase user id; other keys become
                    // user properties.
                    if (key.equalsIgnoreCase("UserID")) {
                        firebaseAnalytics.setUserId(value);
                    } else{
                        firebaseAnalytics.setUserProperty(key, value);
                    }
                    // Valid user properties are also kept so they go into every later event's
                    // bundle.
                    this.eventParams.put(key, value);
                }
            }
        }
    }

    @Override
    public void setDeviceProperties(HashMap<String, String> deviceProperties) {
        if (deviceProperties != null && !deviceProperties.isEmpty()) {
            for (Map.Entry<String, String> deviceProperty : deviceProperties.entrySet()) {
                String key = deviceProperty.getKey();
                String value = deviceProperty.getValue();
                if (!(key == null || key.isEmpty() || value == null || value.isEmpty())) {
                    // Device properties go only into event bundles, not to Firebase user
                    // properties.
                    this.userParams.put(key, value);
                }
            }
        }
    }

    @Override
    public void flush() {
    }

    @Override
    public void startSession() {
    }
}
