/*
 * Static facade over the app's default SharedPreferences. It reaches them through a Context held
 * by a single static instance, which init must create before any read or write. Every accessor
 * goes through getPrefs, which checks initialization and resolves the weakly held context on each
 * call. Writers open a fresh editor and commit synchronously. Each plain-named method calls
 * exactly one numbered variant, so the behavior lives in the numbered methods.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.ref.WeakReference;

/**
 * This is singleton class The preference should be initiated first using function init and use at other place
 */
public class PreferenceStore {
    /**
     * A weak reference, so the store does not keep the context alive; if that context has been
     * collected, getPrefs passes null on to PreferenceManager.
     */
    WeakReference<Context> contextRef;

    public static PreferenceStore instance;

    /**
     * Calling init again replaces the instance, and every later access uses the new context.
     */
    public static void init(Context context) {
        instance = new PreferenceStore(context);
    }

    public static boolean getBoolean2(final String key, final boolean defaultVal) {
        return getPrefs().getBoolean(key, defaultVal);
    }

    private static SharedPreferences getPrefs() {
        checkInitialized();
        // The SharedPreferences object is looked up again on every call rather than cached.
        return PreferenceManager.getDefaultSharedPreferences(instance.contextRef.get());
    }

    public static void remove2(String key) {
        // commit writes to storage on the calling thread, and its boolean success result is
        // discarded here and in the put methods.
        getEditor().remove(key).commit();
    }

    public static boolean contains2(String key) {
        return getPrefs().contains(key);
    }

    public static String getString3(final String key, final String defaultVal) {
        return getPrefs().getString(key, defaultVal);
    }

    @SuppressLint("CommitPrefEdits")
    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    public static void putBoolean2(final String key, final boolean value) {
        getEditor().putBoolean(key, value).commit();
    }

    public static void putString2(final String key, final String value) {
        getEditor().putString(key, value).commit();

    }

    /* The names most callers use for the methods above. */

    public static boolean getBoolean(final String key, final boolean defaultVal) {
        return getBoolean2(key, defaultVal);
    }

    public static void remove(String key) {
        remove2(key);
    }

    public static boolean contains(String key) {
        return contains2(key);
    }

    public static String getString(final String key, final String defaultVal) {
        return getString3(key, defaultVal);
    }

    public static void putBoolean(final String key, final boolean value) {
        putBoolean2(key, value);
    }

    public static void putString(final String key, final String value) {
        putString2(key, value);
    }

    /**
     * Throws NullPointerException when init has not run; every public accessor reaches this check
     * through getPrefs, including the writers via getEditor.
     */
    public static void checkInitialized() {
        if (instance == null) {
            throw new NullPointerException(
                    "AndroidConfig has not been initialized. add a 'new AndriodConfig(this);' call to your Application.onCreate");
        }
    }

    private PreferenceStore(Context context) {
        contextRef = new WeakReference<Context>(context);
    }
}
