/*
 * Sends each log message to up to three outputs: a timestamped line appended to a text file under
 * the external storage Documents folder, logcat, and a local broadcast carrying the prefixed text.
 * init must run first to keep the application context and read the logcat and broadcast flags;
 * before it, appContext is null and both flags are false, so nothing is emitted. File output is
 * checked against preferences on every call, while the two flags are read only when init runs.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.format.DateFormat;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("WeakerAccess")
public class LogEventsUtils {

    private static String logPrefix = "[XPush]-";
    private static boolean broadcastEnabled = false;
    private static boolean logcatEnabled = false;
    /**
     * Null until init gets a context, and set back to null when init gets null or fails; every
     * output except logcat needs it.
     */
    private static WeakReference<Context> appContext;
    static final String fileName = "XPushLogsTxt.txt";
    static final String path = Environment.getExternalStorageDirectory() + "/Documents/";
    static final String TAG = "Logging";

    /**
     * Keeps the application context rather than the given one. The logcat and broadcast flags
     * change only when init runs again.
     */
    public static void init(Context context) {
        try {
            if (context != null) {
                appContext = new WeakReference<>(context.getApplicationContext());
                broadcastEnabled = PushPrefs.isLogIntentsEnabled(context);
                logcatEnabled = PushPrefs.isLoggingEnabled(context);
            } else {
                appContext = null;
            }
        } catch (NullPointerException npe) {
            appContext = null;
            Log.d(logPrefix + "LogEventsUtils", "LogEventsUtils failed to initialise");
        }
    }

    public static void logDebug(String tag, String message) {
        writeToFile(tag + " - " + message);
        if (logcatEnabled) {
            Log.d(logPrefix + tag, message);
        }
        // Copied to a local so a concurrent init cannot null the field between the check and the
        // get.
        WeakReference<Context> contextRef = appContext;
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (broadcastEnabled) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ie.nordavex.extremepush.action_event_message")
                    .putExtra("extras_message", logPrefix + message));
        }
    }

    public static void logError(String tag, String message) {
        writeToFile(tag + " - " + message);
        if (logcatEnabled) {
            Log.e(logPrefix + tag, message);
        }
        WeakReference<Context> contextRef = appContext;
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (broadcastEnabled) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ie.nordavex.extremepush.action_event_message")
                    .putExtra("extras_message", logPrefix + message));
        }
    }

    /**
     * File and broadcast get the full stack trace text; logcat gets a fixed message with the
     * throwable attached.
     */
    public static void logException(String tag, Throwable throwable) {
        writeToFile(tag + " - " + Log.getStackTraceString(throwable));
        if (logcatEnabled) {
            Log.e(logPrefix + tag, "Exception: ", throwable);
        }
        WeakReference<Context> contextRef = appContext;
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (broadcastEnabled) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ie.nordavex.extremepush.action_event_message")
                    .putExtra("extras_message", (logPrefix + Log.getStackTraceString(throwable))));
        }
    }

    /**
     * The file line holds only the message and the broadcast only the stack trace, while logcat
     * gets both.
     */
    public static void logErrorWithCause(String tag, String message, Throwable throwable) {
        writeToFile(tag + " - " + message);
        if (logcatEnabled) {
            Log.e(logPrefix + tag, message, throwable);
        }
        WeakReference<Context> contextRef = appContext;
        if (contextRef == null) {
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (broadcastEnabled) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ie.nordavex.extremepush.action_event_message")
                    .putExtra("extras_message", (logPrefix + Log.getStackTraceString(throwable))));
        }
    }

    /**
     * Returns true only when a line was appended; false when there is no context, file logging is
     * off, or creating or writing the file throws an IOException.
     */
    public static boolean writeToFile(String data) {
        try {
            if (appContext != null && PushPrefs.isFileLogsEnabled(appContext.get())) {
                // A call logDebug("Net", "ok") therefore appends the timestamp, a tab and "Net -
                // ok", followed by the platform line separator.
                data = currentTimestamp() + "\t" + data;
                FileOutputStream fileoutputstream;
                File newFolder = new File(path);
                newFolder.mkdir();

                File file = new File(path + fileName);
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opened in append mode so earlier lines are kept; the close in finally releases
                // the stream even when write throws, and the exception then reaches the outer
                // catch.
                fileoutputstream = new FileOutputStream(file, true);
                try {
                    fileoutputstream.write((data + System.getProperty("line.separator")).getBytes());
                } finally {
                    fileoutputstream.close();
                }
                return true;
            }
        } catch (FileNotFoundException e) {
            Log.d(TAG, e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, e.getMessage());
        }

        return false;
    }

    public static String currentTimestamp() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        calendar.setTimeInMillis(System.currentTimeMillis());
        // kk is the 1 to 24 hour field, so midnight prints as 24 rather than 00.
        return DateFormat.format("dd-MM-yyyy kk:mm:ss", calendar).toString();
    }
}
