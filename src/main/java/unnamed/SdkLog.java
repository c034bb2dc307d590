/*
 * Writes debug and error messages to the Android log under tags built from one shared prefix.
 */
package unnamed;

import android.util.Log;

public final class SdkLog {
    private static String tag = "iAGENT-SDK";

    public static void logDebug(String message) {
        Log.d(tag + " - Log", message);
    }

    public static void logError(String message) {
        Log.e(tag + " - Error", message);
    }
}
