package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

/**
 * Caches the advertising id in PreferenceStore under CACHED_AD_ID, keeping the first value stored.
 */
public class AdvertisingIdCache {
    public static final String CACHED_AD_ID = "cached_ad_id";

    public static void cacheAdvertisingId(final Context context) {
        // The advertising id is read on a background thread since the lookup blocks
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... parameters) {
                return fetchAdvertisingId(parameters);
            }

            @Override
            protected void onPostExecute(String result) {
                // onPostExecute runs on the main thread, so the preference write happens there
                // after the lookup finishes.
                storeAdvertisingId(result);
            }

            protected String fetchAdvertisingId(Void... voids) {
                String advId = null;
                AdvertisingIdClient.Info info = null;
                try {
                    info = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
                // Any of the three lookup failures leaves info null, and the NullPointerException
                // below is caught so the task returns null instead of crashing.
                try {
                    advId = info.getId();
                }
                catch (NullPointerException e) {
                    // info is null when the lookup failed
                    e.printStackTrace();
                }
                return advId;
            }

            protected void storeAdvertisingId(String advId) {
                // Writes only when nothing is stored or the stored value is empty, so the first id
                // cached, even a random UUID, survives later runs.
                if(!PreferenceStore.contains2(CACHED_AD_ID) ||
                        PreferenceStore.getString3(CACHED_AD_ID, null).length() <= 0) {
                    // Caches a random UUID when no advertising id could be read
                    String adId = advId != null ? advId : UUID.randomUUID().toString();
                    PreferenceStore.putString2(CACHED_AD_ID, adId);
                }
            }
        }.execute();
    }

    /*
     * Return the ad id cached through the {@link AdvertisingIdCache#cacheAdvertisingId(Context)} call
     *
     *
     * @return- returns an empty string if no id has been cached
     */
    public static String getCachedAdId() {
        // Empty until the background task has stored a value.
        return PreferenceStore.getString3(CACHED_AD_ID, "");
    }
}
