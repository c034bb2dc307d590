/*
 * Classifies the device's active network into a ConnectionType and a coarse SignalStrength, using
 * the Android ConnectivityManager and, for the Wi-Fi type, WifiManager. Both public methods start
 * from the active NetworkInfo of the given Context and report NONE when there is none; neither
 * measures actual signal.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkUtils {
    public enum ConnectionType {MOBILE, WIFI, OTHER, NONE}

    /**
     * Returns null when no network is active; ConnectivityManager requires the
     * ACCESS_NETWORK_STATE permission for this call.
     */
    private static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    /*
     * Returns the network connection type
     * */
    public static ConnectionType getConnectionType(Context context) {

        NetworkInfo info = getActiveNetworkInfo2(context);

        if (info != null) {
            // A network that is present but not yet CONNECTED, for example still CONNECTING,
            // counts as NONE.
            if (info.getState() == NetworkInfo.State.CONNECTED) {
                switch (info.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        return ConnectionType.MOBILE;
                    case ConnectivityManager.TYPE_WIFI:
                        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        // A Wi-Fi network counts only when the Wi-Fi radio is enabled and the
                        // connection info reports a non-null SSID; otherwise the result is NONE.
                        if (!wifiManager.isWifiEnabled() || wifiManager.getConnectionInfo().getSSID() == null) {
                            return ConnectionType.NONE;
                        }
                        return ConnectionType.WIFI;
                    // Any other connected type, such as Ethernet or Bluetooth, is OTHER.
                    default:
                        return ConnectionType.OTHER;
                }
            } else {
                return ConnectionType.NONE;
            }
        } else {
            return ConnectionType.NONE;
        }
    }

    /*
     * Returns the connection signal strength for WiFi and Mobile
     * */
    @TargetApi(Build.VERSION_CODES.CUPCAKE)
    public static SignalStrength getSignalStrength(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        if (networkInfo != null) {
            // Unlike getConnectionType, the connected state is not checked; the result depends
            // only on type and subtype.
            final int connectionType = networkInfo.getType();
            final int connectionSubtype = networkInfo.getSubtype();
            if (connectionType == ConnectivityManager.TYPE_WIFI) {
                // Every Wi-Fi connection is rated EXCELLENT without reading its signal level.
                return SignalStrength.EXCELLENT;
            } else if (connectionType == ConnectivityManager.TYPE_MOBILE) {
                // Mobile subtypes map by the listed radio technologies: subtype 13 gives GOOD, 3
                // gives STANDARD, 2 gives BAD, and an unlisted value such as 0 gives UNKNOWN.
                switch (connectionSubtype) {
                    case 1: // NETWORK_TYPE_GPRS
                    case 2: // NETWORK_TYPE_EDGE
                    case 4: // NETWORK_TYPE_CDMA
                    case 5: // NETWORK_TYPE_EVDO_0
                    case 7: // NETWORK_TYPE_1xRTT
                    case 11: // NETWORK_TYPE_IDEN
                    case 16: // NETWORK_TYPE_GSM
                        return SignalStrength.BAD;
                    case 3: // NETWORK_TYPE_UMTS
                    case 6: // NETWORK_TYPE_EVDO_A
                        return SignalStrength.STANDARD;
                    case 8: // NETWORK_TYPE_HSDPA
                    case 9: // NETWORK_TYPE_HSUPA
                    case 10: // NETWORK_TYPE_HSPA
                    case 12: // NETWORK_TYPE_EVDO_B
                    case 13: // NETWORK_TYPE_LTE
                    case 14: // NETWORK_TYPE_EHRPD
                    case 15: // NETWORK_TYPE_HSPAP
                    case 17: // NETWORK_TYPE_TD_SCDMA
                        return SignalStrength.GOOD;
                    default:
                        return SignalStrength.UNKNOWN;
                }
            } else {
                return SignalStrength.UNKNOWN;
            }
        } else {
            return SignalStrength.NONE;
        }
    }
}
