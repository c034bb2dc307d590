/*
 * Resolves the device's country code either by reverse-geocoding a Location with the platform
 * Geocoder or from the SIM and network country in TelephonyManager. reverseGeocodeAsync runs the
 * geocoder lookup on an AsyncTask worker thread and hands the result to a GeocodeCallback through
 * onPostExecute. Geocoder IO errors fall back to the SIM country, and any exception in the SIM
 * lookup is logged and yields an empty string.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeocodeUtils {
    private static final String TAG = "GeocodeUtils";

    /**
     * Use the Geocoder to convert Location into country code
     *
     * @param location  a valid Location instance
     * @param context   a valid Context
     * @return country iso code, or the SIM country iso if no location is given
     */
    public static String getCountryCodeFromLocation(Location location, Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE));
        // The SIM country is read first as the default, so a null location, a missing Geocoder, no
        // address, a null country code or an IOException all return it unchanged.
        String countryCode = telephonyManager.getSimCountryIso();
        if(location == null) return countryCode;
        if (Geocoder.isPresent()) {
            // Locale.US fixes the language of the returned address fields.
            Geocoder geocoder = new Geocoder(context, Locale.US);
            try {
                // maxResults 1 means only the best match is examined; this call is synchronous and
                // may use the network, so reverseGeocodeAsync moves it off the main thread.
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && addresses.size() != 0) {
                    Address address = addresses.get(0);
                    if (address.getCountryCode() != null) {
                        countryCode = address.getCountryCode();
                    }
                }
                LogEventsUtils.logDebug(TAG, "Country geocode from location: " + countryCode);
            } catch (IOException e) {
                LogEventsUtils.logException(TAG, e);
            }
        }

        return countryCode;
    }


    /**
     * The location passes through execute as params[0]. The country is computed on the worker
     * thread and delivered to callback on the main thread, so callback must be non-null.
     */
    public static void reverseGeocodeAsync(final Location location, final Context context, final GeocodeCallback callback) {
        new AsyncTask<Location, String, String>() {

            @Override
            protected String doInBackground(Location... params) {
                return resolveCountry(params);
            }

            @Override
            protected void onPostExecute(String country) {
                notifyCountry(country);
            }

            protected String resolveCountry(Location... locations) {
                return getCountryCodeFromLocation(locations[0], context);
            }

            protected void notifyCountry(String country) {
                super.onPostExecute(country);
                callback.onCountryResolved(country);
            }
        }.execute(location);
    }

    public static String getCountryCodeFromSim(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = telephonyManager.getSimCountryIso();
            // Only a two-character SIM code is accepted. It is lowercased with Locale.US so the
            // result does not depend on the device's default locale.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toLowerCase(Locale.US);
            }
            else if(telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA){ // network country is not used on CDMA phones
                String networkCountry = telephonyManager.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toLowerCase(Locale.US);
                }
            }
        }
        catch (Exception e) {
            LogEventsUtils.logException(TAG, e);
        }
        // Empty string when neither the SIM nor the network gives a two-character code, on CDMA
        // phones without a usable SIM code, or after a caught exception.
        return "";
    }

    public interface GeocodeCallback {
        void onCountryResolved(String iso);
    }
}
