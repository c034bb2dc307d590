/*
 * Measures app sessions, keeps them in a serialized map in internal storage keyed by start second,
 * and uploads them. startSession first triggers an upload of stored sessions and then records the
 * start time. endSession adds the finished session as JSON and writes the map on a background
 * thread, which then calls stopSession and so triggers another upload. An upload writes an empty
 * map, sends the loaded entries, and on failure merges them back into the file. The session flag,
 * sending flag, start time and context reference are static and shared by all callers.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks length of user sessions and saves them upon exit for transmission to the server.
 * Sessions are stored locally in a file.
 */
public class SessionDurationTracker {

    /**
     * Called after a failed upload has been written back, releasing the sending flag.
     */
    static void resetSending() {
        clearSending();
    }

    /**
     * The upload is triggered before sessionStart is set; it runs asynchronously and never reads
     * the start time.
     */
    public static void startSession(Context context) {
        //only allow 1 session to be active at a time.
        if (sessionActive) {
            return;
        }
        contextRef = new WeakReference<>(context);
        sessionActive = true;
        sendLastSession(contextRef);
        sessionStart = System.currentTimeMillis();
    }

    /**
     * True from the start of an upload until a success response or a failed upload's write-back;
     * while true, sendLastSession does nothing.
     */
    public static boolean isSending;

    public static void cancelSending() {
        isSending = false;
    }

    /**
     * Does not check sessionActive; that flag is cleared later by stopSession after the write
     * completes.
     */
    public static void endSession(final Context context) {

        contextRef = new WeakReference<>(context);

        SortedMap<Long, String> sessions = loadSessions(contextRef);
        // Only one entry is removed per call: with maxSessions 10 and 11 stored, the oldest is
        // dropped, then adding the new session makes it 11 again.
        if (sessions.size() > maxSessions) {
            // drop the oldest stored session
            final TreeSet<Long> ss = new TreeSet<>(sessions.keySet());
            sessions.remove(ss.first());
        }
        JSONObject body = new JSONObject();
        try {
            body.put("start", sessionStart/1000);
            // Whole seconds by integer division: a session of 95,400 ms gives length 95.
            body.put("length", (System.currentTimeMillis() - sessionStart)/1000);
            body.put("user_id", PushPrefs.getCurrentId(context));

            // user_tmp marks a session whose current ID is non-empty and differs from the stored
            // user ID.
            if(!PushPrefs.getCurrentId(context).equals(PushPrefs.getUserId(context))
                            && !PushPrefs.getCurrentId(context).equals("")){
                body.put("user_tmp", "1");
            }
        } catch (JSONException e) {
            LogEventsUtils.logException(TAG, e);
        }
        // A session starting in the same second as a stored one replaces it.
        sessions.put(sessionStart/1000, body.toString());
        saveSessions(contextRef, sessions, null, null, STOP_SESSION);
    }

    /**
     * Clears the file by writing an empty map and, after that write, sends the entries loaded
     * before it; a failed upload restores them.
     */
    private static void sendLastSession(WeakReference<Context> contextRef) {
        if (isSending || contextRef == null || contextRef.get() == null) {
            return;
        }
        final SortedMap<Long, String> sessions = loadSessions(contextRef);
        final SortedMap<Long, String> toJSON = new TreeMap<>();
        saveSessions(contextRef, toJSON, sessions, null, SEND_LAST_LOG);
    }

    /**
     * Returns an empty map for a missing context, a missing or empty file, a stored null, an
     * object that is not a Map, or a read error. Only the first serialized object is read; the
     * user ID written after it is ignored here.
     */
    private static SortedMap<Long, String> loadSessions(WeakReference<Context> contextRef) {
        SortedMap<Long, String> sessions = new TreeMap<>();
        if (contextRef == null || contextRef.get() == null) {
            return sessions;
        }
        Object stored;
        try {
            File file = getSessionFile(contextRef.get());

            if (!file.exists() ||  file.length() == 0) {
                return sessions;
            }

            FileInputStream fis = null;

            fis = new FileInputStream(file);

            try {
                ObjectInputStream ois = new ObjectInputStream(fis);
                stored = ois.readObject();
                if( stored == null ) {
                    sessions = new TreeMap<>();
                } else {
                    try {
                        sessions = new TreeMap<>((Map<Long, String>) stored);
                    } catch (ClassCastException cce) {
                        sessions = new TreeMap<>();
                    }
                }
                ois.close();
            } finally {
                fis.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            LogEventsUtils.logException(TAG, e);
        }
        return sessions;
    }

    private static final String SESSION_FILE = "sessions_log.txt";
    private static final int SEND_LAST_LOG = 1;
    private static final String TAG = "ehj";
    private static final int STOP_SESSION = 0;
    private static final int SWITCH_SESSIONS = 2;
    private static final int RELEASE_LOCK = -1;

    private static WeakReference<Context> contextRef;
    private static long sessionStart;

    private static boolean sessionActive = false;
    private static int maxSessions;

    /**
     * Overwrites the file with the map followed by the current user ID, then runs the follow-up
     * chosen by switchCase even when the write failed. AsyncTask.execute uses the serial executor,
     * so queued writes run in order.
     */
    private static void saveSessions(final WeakReference<Context> reference, final SortedMap<Long, String> sessions, final Map<Long, String> toSend,
                                     final String newUser, final int switchCase) {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Without a live context neither the write nor the follow-up runs.
                if (reference == null || reference.get() == null) {
                    return;
                }

                LogEventsUtils.logDebug(TAG,"Session-Write : " + sessions.toString());

                try {
                    File file = getSessionFile(reference.get());
                    FileOutputStream fos = new FileOutputStream(file);
                    ObjectOutputStream out = new ObjectOutputStream(fos);
                    out.writeObject(sessions);
                    out.writeObject(PushPrefs.getCurrentId(reference.get()));
                    out.close();
                } catch (IOException e) {
                    LogEventsUtils.logException(TAG, e);
                }
                switch (switchCase) {
                    case RELEASE_LOCK:
                        resetSending();
                        break;
                    case STOP_SESSION:
                        stopSession(reference);
                        break;
                    case SEND_LAST_LOG:
                        sendSessions(reference, toSend);
                        break;
                    case SWITCH_SESSIONS:
                        switchSession(reference, newUser);
                        break;
                }
            }
        });
    }

    private static File getSessionFile(Context context) {
        return new File(context.getFilesDir(), SESSION_FILE);
    }

    public static void setMaxSessions(int maxSessions) {
        SessionDurationTracker.maxSessions = maxSessions;
    }

    /**
     * sessionActive is cleared only when the context is still reachable, after another upload has
     * been triggered.
     */
    private static void stopSession(WeakReference<Context> reference) {
        long len = (System.currentTimeMillis() - sessionStart) / 1000;
        LogEventsUtils.logDebug(TAG,"session duration: " + len + "sec, start at: " + sessionStart/1000);

        if (reference == null || reference.get() == null) {
            return;
        }
        sendLastSession(reference);
        sessionActive = false;
    }

    private static void sendSessions(final WeakReference<Context> reference, final Map<Long, String> sessions) {
        // Nothing to send leaves isSending unchanged and makes no request.
        if (sessions.size() == 0) {
            return;
        }
        isSending = true;
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // The request is started from the main thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ConnectionManager.getInstance().sendProperties(reference.get(), sessions, new TextResponseLoggingHandler(TAG, "Failed to send statistics: ") {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, String responseString) {
                        // An unsuccessful body is handled like a failure: the sent entries are
                        // merged with those now in the file, where file entries win on equal keys,
                        // then written back and the lock released.
                        if (!ResponseParser.parseSuccess(responseString)) {
                            SortedMap<Long, String> failedSessions = new TreeMap<>();
                            failedSessions.putAll(sessions);
                            failedSessions.putAll(loadSessions(reference));
                            saveSessions(reference, failedSessions, null, null, RELEASE_LOCK);
                        } else {
                            isSending = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                        SortedMap<Long, String> failedSessions = new TreeMap<>();
                        failedSessions.putAll(sessions);
                        failedSessions.putAll(loadSessions(reference));
                        saveSessions(reference, failedSessions, null, null, RELEASE_LOCK);
                    }
                });
            }
        });
    }

    /**
     * Clears sessionActive so the startSession call is not skipped; the new user ID is stored
     * first, then startSession uploads stored sessions and starts timing.
     */
    private static void switchSession(WeakReference<Context> reference, String newUser) {
        sessionActive = false;
        PushPrefs.setCurrentId(reference.get(), newUser);
        startSession(reference.get());
    }

    private static void clearSending() {
        isSending = false;
    }
}
