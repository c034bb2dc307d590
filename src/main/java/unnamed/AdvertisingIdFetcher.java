/*
 * Fetches the device's advertising ID and its limit-ad-tracking flag when run as a Callable, and
 * returns them wrapped in a Utils.a_2. It first tries the Play Services client. Any exception on
 * that path switches to AdapterInitializer.fetchFallback, which supplies both values from a
 * TextFlag. Failures are not thrown to the caller: any exception, including one from the fallback,
 * is traced and null is returned.
 */
package unnamed;

import android.content.Context;

import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.concurrent.Callable;

public class AdvertisingIdFetcher implements Callable {

    /**
     * Read on every call(). It is public and non-final, so it can be replaced between calls.
     */
    public Context context;

    public AdvertisingIdFetcher(Context context) {
        this.context = context;
    }

    @Override
    public Object call() throws Exception {
        // Left null only when the outer catch runs. Callers must check for null before using the
        // result.
        Utils.a_2 advertisingId;
        try {

            String playServiceAdvertisingId = null;
            boolean isLimitAdTrackingEnabled = false;
            // Attempt to get Google Play Services Advertising ID.
            try {
                // When the client class is absent, ClassNotFoundException goes straight to the
                // enclosing catch, which uses the fallback.
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient"); // Check if the Google Play Services client is present
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    playServiceAdvertisingId = adInfo.getId();
                    isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled();
                } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
                    // The three Play Services failures are rewrapped with their cause kept. Like
                    // any other exception here, they then lead to the fallback.
                    throw new IOException("Unable to reach to GooglePlayServices", e);
                }
                Logger.debug("Using Google Play Services...");
            } catch (Exception e) {
                // Fallback to FairBid Google Play Services Client
                Logger.debug("Using FairBid Google Play Services Client as fallback...");
                // Both values are taken from the fallback. If fetchFallback throws, or returns
                // null so that reading text fails, the outer catch turns it into a null result.
                TextFlag textFlag = AdapterInitializer.fetchFallback(context);
                playServiceAdvertisingId = textFlag.text;
                isLimitAdTrackingEnabled = textFlag.enabled;
            }

            // Return advertising ID

            advertisingId = new Utils.a_2(playServiceAdvertisingId, isLimitAdTrackingEnabled);
        } catch (Exception e) {
            // Traced rather than rethrown, so call() returns null instead of failing.
            Logger.trace(e);
            advertisingId = null;
        }
        return advertisingId;
    }
}
