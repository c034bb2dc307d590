package unnamed;

import android.util.Log;

/**
 * Debug messages of the app's store helpers, to the Android log.
 */
public final class DebugLog {
    private static final String TAG = "DebugLog";

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }
}
