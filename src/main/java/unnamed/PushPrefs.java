/*
 * Persists the push library's settings and runtime state in one private SharedPreferences file,
 * with a key constant per stored value and static get and set methods that open the file through
 * the Context they are given. Each method that touches the file first checks the context with
 * isValid. When that check fails, a write does nothing and a read returns a fixed fallback, which
 * usually matches the value used for an absent key but not in every case. Writes go through
 * Editor.apply, so they reach disk asynchronously while later reads in the same process already
 * see them. A few methods combine keys: the main-activity lookup prefers the notification
 * activity, the sender id falls back to a second key, and inbox staleness compares a timestamp
 * written with the inbox HTML against a configurable interval. The user and current ids are read
 * through the application context held by PushConnector when one is available, and setters take
 * the context either first or last, so each signature needs checking.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import ie.nordavex.extremepush.ui.InboxActivity;

import java.text.Collator;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;

/**
 * Declared final with only static members, so callers use it through the class name and never hold
 * an instance. All state lives in the preferences file except the launch intent, which exists only
 * in memory.
 */
public final class PushPrefs {

	/**
	 * Log tag passed to LogEventsUtils.logDebug when isValid rejects a context and when
	 * setInboxBadge cannot parse its input.
	 */
	private static final String TAG = "eho";

	/**
	 * Name of the preferences file that every accessor opens in MODE_PRIVATE; changing it makes
	 * installed apps read a new, empty file and leaves previously stored values behind in the old
	 * one.
	 */
	private final static String SHARED_PREF_NAME = "gcmlib_pref";
	/**
	 * The string values of these constants are the keys written to disk, so editing one makes
	 * existing installs read that setting's default, as if it had never been stored, even though
	 * the Java constant name is unchanged.
	 */
	private final static String SHARED_REGISTRATION_ID = "registration_iid";
	private final static String SHARED_APP_KEY = "server_app_key";
	private final static String SHARED_SERVER_URL = "server_url";
	private final static String SHARED_SENDER_ID = "sender_id";
	private final static String SHARED_FALLBACK_SENDER_ID = "fallback_sender_id";
	private final static String SHARED_LOCATION_UPDATE_TIMEOUT = "location_update_timeout";
	private final static String SHARED_LOCATION_CHECK_TIMEOUT = "location_check_timeout";
	private final static String SHARED_LOCATION_DISTANCE = "location_distance";
	private final static String SHARED_GCM_ENABLED = "gcm_enabled";
	private final static String SHARED_MAIN_ACTIVITY = "main_activity";
	private final static String SHARED_NOTIFICATION_ACTIVITY = "SHARED_NOTIFICATION_ACTIVITY";
	private final static String SHARED_NOTIFICATION_WHITELIST = "shared_notification_whitelist";
	private final static String SHARED_NOTIFICATION_DEFAULT_ACTIVITY = "shared_notification_default_activity";
	private final static String SHARED_NOTIFICATION_SOUNDS = "SHARED_NOTIFICATION_SOUNDS";
	private final static String SHARED_LAST_PUSH_ID = "last_push_id";
	private final static String SHARED_LAST_NOTIFICATION_PUSH_ID = "last_notification_push_id";
	private final static String SHARED_GEO_ENABLED = "geo_enabled";
	private final static String SHARED_LOW_POWER_GEO = "low_power_geo";
	private final static String SHARED_BEACON_ENABLED = "beacon_enabled";
	private final static String SHARED_LOW_POWER_BEACONS = "low_power_beacons";
	private final static String SHARED_IBEACON_UUIDS = "ibeacon_uuids";
	/**
	 * Holds whatever string setDeviceGeocode stores; the key text contains spaces, which
	 * SharedPreferences accepts like any other key.
	 */
	private final static String SHARED_DEVICE_GEOCODE = "current device latitude";
	private final static String SHARED_COUNTRY_UUID = "country uuid";
	private final static String SHARED_INAPP_ENABLED = "inapp_enabled";
	private final static String SHARED_LOGS_ENABLED = "shared_logs_enabled";
	private final static String SHARED_ADMIN_LOGS_ENABLED = "shared_admin_logs_enabled";
	private final static String SHARED_LOGS_INTENTS_ENABLED = "shared_log_intents_enabled";
	/**
	 * setLocation and setStoredLocation both write this latitude key and its longitude partner, so
	 * both pairs of accessors share one stored point.
	 */
	private final static String SHARED_LOCATION_LATITUDE = "shared_location_latitude";
	private final static String SHARED_LOCATION_LONGITUDE = "shared_location_longitude";
	private static final String SHARED_OLD_LOCATIONS = "old_locations";
	private static final String SHARED_PROMPT_TURN_LOCATION = "prompt_turn_location";
	private static final String SHARED_SERVER_SERVER_DEVICE_ID = "server_device_id";

	/**
	 * Holds the boolean from setActivityState, which isActivityState reads back as false until the
	 * first write.
	 */
	private static final String SHARED_ACTIVITY_STATE = "activity_state";

	// beacon scanning
	private final static String SHARED_BEACON_BACKGROUND_SCAN = "SHARED_BEACON_BACKGROUND_SCAN";
	/**
	 * Each beacon timing key stores a float. When the key is unset or the context is invalid, the
	 * getters return 2.1 for the three scan-time keys, 4 for the interval and both timeout keys,
	 * and 13 for the exit delay.
	 */
	private final static String SHARED_BEACON_BACKGROUND_TIMEOUT = "SHARED_BEACON_BACKGROUND_TIMEOUT";
	private final static String SHARED_BEACON_FOREGROUND_SCAN = "SHARED_BEACON_FOREGROUND_SCAN";
	private final static String SHARED_BEACON_FOREGROUND_TIMEOUT = "SHARED_BEACON_FOREGROUND_TIMEOUT";
	private final static String SHARED_BEACON_SCAN_INTERVAL = "SHARED_BEACON_SCAN_INTERVAL";
	private final static String SHARED_BEACON_SCAN_TIME = "SHARED_BEACON_SCAN_TIME";
	private final static String SHARED_BEACON_EXIT_DELAY = "SHARED_BEACON_EXIT_DELAY";


	// drawables
	private final static String SHARED_ICON = "SHARED_ICON";
	/**
	 * The icon and wear background are stored as strings rather than resource ids, and both
	 * getters return null when unset.
	 */
	private final static String SHARED_WEAR_NOTIFICATION_BACKGROUND = "SHARED_WEAR_NOTIFICATION_BACKGROUND";



	// notification drawables
	private final static String SHARED_INBOX_ICON = "SHARED_INBOX_ICON";

	// inbox badge colours
	private final static String SHARED_INBOX_BADGE_ENABLED = "SHARED_INBOX_BADGE_ENABLED";
	/**
	 * Badge colours are stored as int colour values: the foreground falls back to Color.WHITE and
	 * the background to -1 when unset or when the context is invalid.
	 */
	private final static String SHARED_INBOX_BADGE_FOREGROUND = "SHARED_INBOX_BADGE_FOREGROUND";
	private final static String SHARED_INBOX_BADGE_BACKGROUND = "SHARED_INBOX_BADGE_BACKGROUND";

	/**
	 * Read back as 30 when unset or when the context is invalid.
	 */
	private final static String SHARED_PROPERTY_APP_VERSION = "SHARED_PROPERTY_APP_VERSION";
	private final static String SHARED_PROPERTY_DEVICE_KEY = "SHARED_PROPERTY_DEVICE_KEY";
	private final static String SHARED_PROPERTY_TAG_BATCHING = "SHARED_PROPERTY_TAG_BATCHING";
	private final static String SHARED_PROPERTY_IMP_BATCHING = "SHARED_PROPERTY_IMP_BATCHING";
	private final static String SHARED_PUBLIC_KEYS = "SHARED_PUBLIC_KEYS";
	/**
	 * The tag, imp and session store limits each fall back to 1000 when unset or when the context
	 * is invalid.
	 */
	private final static String SHARED_TAG_STORE_LIMIT = "SHARED_TAG_STORE_LIMIT";
	private final static String SHARED_IMP_STORE_LIMIT = "SHARED_IMP_STORE_LIMIT";
	private final static String SHARED_SESSION_STORE_LIMIT = "SHARED_SESSION_STORE_LIMIT";
	private final static String SHARED_START_SESSION_ENABLED = "SHARED_START_SESSION_ENABLED";
	private final static String SHARED_START_FOREGROUND_SESSION_ENABLED = "SHARED_START_FOREGROUND_SESSION_ENABLED";
	private final static String SHARED_ATTRIBUTIONS_ENABLED = "SHARED_ATTRIBUTIONS_ENABLED";
	private final static String SHARED_REQUEST_PERMISSIONS = "SHARED_REQUEST_PERMISSIONS";
	private final static String SHARED_IMMEDIATE_PUSH_PROCESSING = "SHARED_IMMEDIATE_PUSH_PROCESSING";
	private final static String SHARED_SHOW_FOREGROUND_NOTIFICATIONS = "SHARED_SHOW_FOREGROUND_NOTIFICATIONS";
	private final static String SHARED_ADID = "SHARED_ADID";
	private final static String SHARED_REFERRER = "SHARED_REFERRER";
	private final static String SHARED_USERAGENT = "SHARED_USERAGENT";
	private final static String SHARED_INBOX_HTML = "SHARED_INBOX_HTML";
	private final static String SHARED_INBOX_URL = "SHARED_INBOX_URL";
	private final static String SHARED_INBOX_MESSAGES = "SHARED_INBOX_MESSAGES";
	private final static String SHARED_INBOX_BADGE = "SHARED_INBOX_BADGE";
	/**
	 * Only setInboxHtml writes this key, storing whole seconds since the epoch; isInboxStale
	 * compares it with the current time in seconds.
	 */
	private final static String SHARED_INBOX_LAST_UPDATED = "SHARED_INBOX_LAST_UPDATED";
	private final static String SHARED_INBOX_INVALIDATION_INTERVAL = "SHARED_INBOX_INVALIDATION_INTERVAL";
	/**
	 * The user id and current id keys are accessed through the PushConnector application context
	 * when one is valid, unlike the other keys. setInboxMessages writes only while the two ids
	 * match.
	 */
	private final static String SHARED_USER_ID = "SHARED_USER_ID";
	private final static String SHARED_CURRENT_ID = "SHARED_CURRENT_ID";
	private final static String SHARED_SUBSCRIPTION_STATUS = "SHARED_SUBSCRIPTION_STATUS";
	private final static String SHARED_DEBUG_ENABLED = "SHARED_DEBUG_ENABLED";
	private final static String SHARED_INBOX_ENABLED = "SHARED_INBOX_ENABLED";
	private final static String SHARED_EXTERNAL_ID = "SHARED_EXTERNAL_ID";
	private final static String SHARED_TEMP_ID = "SHARED_TEMP_ID";
	private final static String SHARED_INBOX_UNAVAILABLE_MESSAGE = "SHARED_INBOX_UNAVAILABLE_MESSAGE";
	private final static String SHARED_NOTIFICATION_CHANNEL_NAME = "SHARED_NOTIFICATION_CHANNEL_NAME";
	private final static String SHARED_INBOX_FULLSCREEN = "SHARED_INBOX_FULLSCREEN";
	private final static String SHARED_USING_OWN_NOTIFICATION_CHANNEL = "SHARED_USING_OWN_NOTIFICATION_CHANNEL";
	private final static String SHARED_OWN_DEFAULT_CHANNEL = "SHARED_OWN_DEFAULT_CHANNEL";
	private final static String SHARED_OWN_PRIORITY_CHANNEL = "SHARED_OWN_PRIORITY_CHANNEL";
	private final static String SHARED_DEFAULT_GEO_XMPP = "SHARED_DEFAULT_GEO_XMPP";
	private final static String SHARED_DEFAULT_BEACON_XMPP = "SHARED_DEFAULT_BEACON_XMPP";
	private final static String SHARED_FILE_LOGS_ENABLED = "SHARED_FILE_LOGS_ENABLED";
	private final static String SHARED_FALLBACK_LOCATIONS = "SHARED_FALLBACK_LOCATIONS";
	/**
	 * Holds a JSON array serialized to text by setLatestNotifications and parsed back by
	 * getLatestNotifications.
	 */
	private final static String SHARED_LATEST_NOTIFICATIONS = "SHARED_LATEST_NOTIFICATIONS";
	
	/**
	 * Kept only in this static field, not in the preferences file, so it is lost when the process
	 * ends and is shared by every caller in the process; it is null until setLaunchIntent runs.
	 */
	private static Intent launchIntent;

	public static Intent getLaunchIntent() {
		return launchIntent;
	}

	/**
	 * Overwrites any earlier intent; passing null clears it.
	 */
	public static void setLaunchIntent(Intent intent) {
		launchIntent = intent;
	}
	/*
	 If the shared preferences are difficult to get, i.e. context is null, this
	 will detect and reduce the number of null object exceptions.
	  */
	public static boolean isValid(final Context context) {
		// Check if context null
		if (context == null) {
			// A null context is logged and rejected here, before any getSharedPreferences call
			// could throw NullPointerException on it.
			LogEventsUtils.logDebug(TAG, "Check Context context null");
			return false;
		}
		// Check that can get the SharedPreferences
		try{
			// The toString result is discarded; the call only forces the lookup to finish, so any
			// exception from a context that cannot supply preferences is thrown inside the try and
			// caught.
			context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).toString();
		}catch (Exception exception){
			// getMessage may return null, so String.valueOf turns that into the text "null" before
			// logging instead of passing null to the logger.
			String err = exception.getMessage();
			LogEventsUtils.logDebug(TAG, String.valueOf(err));
			return false;
		}
		// Every accessor calls getSharedPreferences again after this check passes, so each read or
		// write looks up the file twice.
		return true;
	}

	/**
	 * Server id
	 */

	public static void setServerDeviceId(Context context, String value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_SERVER_SERVER_DEVICE_ID, value);
			editor.apply();
		}
	}

	/**
	 * Returns the empty string both when no id is stored and when the context is invalid, so
	 * callers cannot tell these two cases apart.
	 */
	public static String getServerDeviceId(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_SERVER_SERVER_DEVICE_ID,
					"");
		}
		return "";
	}

	/**
	 * Location
	 */

	public static void setPromptTurnLocation(Context context, boolean value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_PROMPT_TURN_LOCATION, value);
			editor.apply();
		}
	}

	/**
	 * Defaults to true for both an unset key and an invalid context, so the prompt stays on until
	 * something stores false.
	 */
	public static boolean isPromptTurnLocation(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE)
					.getBoolean(SHARED_PROMPT_TURN_LOCATION, true);
		}
		return true;
	}

	public static void setOldLocations(Context context, String value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_OLD_LOCATIONS, value);
			editor.apply();
		}
	}

	/**
	 * Null when nothing was stored or when the context is invalid; the stored string comes back
	 * exactly as written, without parsing.
	 */
	public static String getOldLocations(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_OLD_LOCATIONS, null);
		}
		return null;
	}

	/**
	 * Records the concrete class name of the calling activity for later use by getMainActivity.
	 * Non-activity contexts and InboxActivity are ignored, so opening the inbox never replaces the
	 * stored name. Example: a call from an activity of class a.b.Home stores a.b.Home; a call from
	 * an application context stores nothing.
	 */
	public static void storeMainActivity(Context context) {
		if (isValid(context)) {
			if ((context instanceof Activity)
					&& !((Activity) context).getClass().getName()
							.equals(InboxActivity.class.getName())) {
				Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).edit();
				// getClass returns the runtime class, so a subclass of an activity stores its own
				// name, not its parent's name.
				editor.putString(SHARED_MAIN_ACTIVITY, context.getClass()
						.getName());
				editor.apply();
			}
		}
	}

	/**
	 * Resolves the activity name by priority: a non-empty notification activity wins, then the
	 * name saved by storeMainActivity, then null. Example: a notification activity of "" with a
	 * stored main activity a.b.Home gives a.b.Home, because TextUtils.isEmpty treats the empty
	 * string like null.
	 */
	public static String getMainActivity(Context context) {
		if (isValid(context)) {
			String activityName = getNotificationActivity(context);
			if (!TextUtils.isEmpty(activityName)) {
				return activityName;
			} else {
				return context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).getString(SHARED_MAIN_ACTIVITY,
						null);
			}
		}
		return null;
	}

	/**
	 * Takes the name first and the context second. A non-empty stored name takes precedence over
	 * the main activity in getMainActivity.
	 */
	public static void setNotificationActivity(String activityName,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_NOTIFICATION_ACTIVITY, activityName);
			editor.apply();
		}
	}

	public static String getNotificationActivity(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(
					SHARED_NOTIFICATION_ACTIVITY, null);
		}
		return null;
	}

	/**
	 * Returns null both when the key is unset and when the context is invalid. The set comes
	 * straight from getStringSet, so callers should copy it before changing it.
	 */
	public static Set<String> getNotificationWhitelist(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getStringSet(
					SHARED_NOTIFICATION_WHITELIST, null);
		}
		return null;
	}

	public static String getNotificationDefaultActivity(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(
					SHARED_NOTIFICATION_DEFAULT_ACTIVITY, null);
		}
		return null;
	}

	/**
	 * The last push id and last notification push id are separate keys, each null until it is
	 * first stored.
	 */
	public static void setLastPushId(Context context, String value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_LAST_PUSH_ID, value);
			editor.apply();
		}
	}

	public static String getLastPushId(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE)
					.getString(SHARED_LAST_PUSH_ID, null);
		}
		return null;
	}

	public static void setLastNotificationPushId(Context context, String value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_LAST_NOTIFICATION_PUSH_ID, value);
			editor.apply();
		}
	}

	public static String getLastNotificationPushId(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(
					SHARED_LAST_NOTIFICATION_PUSH_ID, null);
		}
		return null;
	}

	public static void setGeoEnabled(Context context, boolean value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_GEO_ENABLED, value);
			editor.apply();
		}
	}

	/**
	 * Geo and low-power geo both read false when unset or when the context is invalid.
	 */
	public static boolean isGeoEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_GEO_ENABLED, false);
		}
		return false;
	}

	public static void setLowPowerGeo(Context context, boolean value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_LOW_POWER_GEO, value);
			editor.apply();
		}
	}

	public static boolean isLowPowerGeo(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_LOW_POWER_GEO,
					false);
		}
		return false;
	}

	/**
	 * Beacon
	 */
	public static void setBeaconEnabled(Context context, boolean value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_BEACON_ENABLED, value);
			editor.apply();
		}
	}

	public static boolean isBeaconEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_BEACON_ENABLED,
					false);
		}
		return false;
	}

	public static void setLowPowerBeacons(Context context, boolean value) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_LOW_POWER_BEACONS, value);
			editor.apply();
		}
	}

	/**
	 * Takes the value first and the context second. The matching getter returns the empty string
	 * when the key is unset.
	 */
	public static void setDeviceGeocode(String value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_DEVICE_GEOCODE, value);
			editor.apply();
		}
	}

	public static String getDeviceGeocode(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_DEVICE_GEOCODE, "");
		}
		return "";
	}

	public static void setCountryUuid(String value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_COUNTRY_UUID, value);
			editor.apply();
		}
	}

	/**
	 * Saves the set only above API level GINGERBREAD_MR1, where putStringSet exists; on older
	 * devices the call does nothing. The raw TreeSet parameter is stored as a set of strings, so
	 * its elements are expected to be strings.
	 */
	public static void setIbeaconUuids(TreeSet values, Context context) {
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			if (isValid(context)) {
				Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).edit();
				editor.putStringSet(SHARED_IBEACON_UUIDS, values);
				editor.apply();
			}
		}
	}

	/**
	 * Copies the stored set into a new TreeSet ordered by the default-locale Collator, so callers
	 * get a sorted result they can change without affecting the stored set. An invalid context
	 * yields an empty set, while a valid context on API level GINGERBREAD_MR1 or lower yields
	 * null, so callers must handle both results.
	 */
	public static TreeSet<String> getIbeaconUuids(Context context) {
		if (isValid(context)) {
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
				SharedPreferences prefs = context.getSharedPreferences(
						SHARED_PREF_NAME, Context.MODE_PRIVATE);
				TreeSet<String> results = new TreeSet<>(Collator.getInstance());
				// The default given to getStringSet applies only when the key is absent, and in
				// that case the copy is empty.
				results.addAll(prefs.getStringSet(SHARED_IBEACON_UUIDS, new TreeSet<>(Collator.getInstance())));
				return results;
			}
			return null;
		}
		return new TreeSet<>(Collator.getInstance());
	}

	/**
	 * Registration id
	 */
	public static String getRegistrationId(Context context) {
		// An empty string means either that no registration id is stored or that the context was
		// invalid.
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_REGISTRATION_ID, "");
		}
		return "";
	}

	public static void setRegistrationId(String registrationId,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_REGISTRATION_ID, registrationId);
			editor.apply();
		}
	}

	/**
	 * Application Key
	 */
	public static String getServerAppKey(Context context) {
		// The app key, like the server URL, falls back to the empty string when unset or when the
		// context is invalid.
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_APP_KEY, "");
		}
		return "";
	}

	public static void setServerAppKey(String value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_APP_KEY, value);
			editor.apply();
		}
	}

	/**
	 * Server URL
	 */
	public static String getServerUrl(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_SERVER_URL, "");
		}
		return "";
	}

	public static void setServerUrl(String value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_SERVER_URL, value);
			editor.apply();

		}
	}

	/**
	 * Sender_id
	 */
	public static String getSenderId(Context context) {
		// The fallback sender id is read first and becomes the default for the main key, and this
		// happens even when a sender id is stored. Example: with the sender id unset and the
		// fallback set to "f", the result is "f"; with the sender id "s", the result is "s"
		// whatever the fallback holds; with both unset, the result is the empty string.
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_SENDER_ID,
					getFallbackSenderId(context));
		}
		// An invalid context skips both keys and returns the empty string.
		return "";
	}

	public static void setSenderId(String value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_SENDER_ID, value);
			editor.apply();
		}
	}

	public static String getFallbackSenderId(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_FALLBACK_SENDER_ID,
					"");
		}
		return "";
	}

	public static void setFallbackSenderId(String value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_FALLBACK_SENDER_ID, value);
			editor.apply();
		}
	}

	/**
	 * Location timeouts
	 */
	public static long getLocationUpdateTimeout(Context context) {
		// Both location timeouts fall back to 30 and the distance to 500. An invalid context
		// returns the same values as an unset key, so a context that cannot open the file looks
		// like default settings.
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getLong(SHARED_LOCATION_UPDATE_TIMEOUT, 30L);
		}
		return 30L;
	}

	public static long getLocationCheckTimeout(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getLong(SHARED_LOCATION_CHECK_TIMEOUT, 30L);
		}
		return 30L;
	}

	public static float getLocationDistance(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(SHARED_LOCATION_DISTANCE,
					500f);
		}
		return 500f;
	}

	/**
	 * The location setters take the value first and the context last, the reverse of
	 * setServerDeviceId and setPromptTurnLocation.
	 */
	public static void setLocationUpdateTimeout(long value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putLong(SHARED_LOCATION_UPDATE_TIMEOUT, value);
			editor.apply();
		}
	}

	public static void setLocationCheckTimeout(long value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putLong(SHARED_LOCATION_CHECK_TIMEOUT, value);
			editor.apply();
		}
	}

	public static void setLocationDistance(float value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_LOCATION_DISTANCE, value);
			editor.apply();
		}
	}

	/**
	 * Activity state and beacon timeouts
	 */
	public static void setActivityState(boolean activityState, Context context) {
		// Stores a single boolean that isActivityState reads back as false until the first write.
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_ACTIVITY_STATE, activityState);
			editor.apply();
		}
	}

	public static void setBeaconForegroundTimeout(float timeout, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_FOREGROUND_TIMEOUT, timeout);
			editor.apply();
		}
	}

	public static void setBeaconScanTime(float scanTime, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_SCAN_TIME, scanTime);
			editor.apply();
		}
	}

	public static void setBeaconScanInterval(float scanInterval, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_SCAN_INTERVAL, scanInterval);
			editor.apply();
		}
	}

	/**
	 * Whatever value is stored here is what getBeaconForegroundScan returns; that getter returns
	 * 2.1 until this is first called.
	 */
	public static void setBeaconForegroundScan(float timeout, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_FOREGROUND_SCAN, timeout);
			editor.apply();
		}
	}

	public static void setBeaconBackgroundTimeout(float timeout, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_BACKGROUND_TIMEOUT, timeout);
			editor.apply();
		}
	}

	/**
	 * Whatever value is stored here is what getBeaconBackgroundScan returns; that getter returns
	 * 2.1 until this is first called.
	 */
	public static void setBeaconBackgroundScan(float timeout, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_BACKGROUND_SCAN, timeout);
			editor.apply();
		}
	}

	public static boolean isActivityState(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_ACTIVITY_STATE,
					false);
		}
		return false;
	}

	/**
	 * Icon resources
	 */
	public static String getIcon(Context context) {
		// Returns the stored icon string, or null when it is unset or the context is invalid, so
		// callers must handle null.
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_ICON, null);
		}
		return null;
	}

	public static void setIcon(String icon, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_ICON, icon);
			editor.apply();
		}
	}

	public static String getWearNotificationBackground(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_WEAR_NOTIFICATION_BACKGROUND, null);
		}
		return null;
	}

	public static void setWearNotificationBackground(String background, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_WEAR_NOTIFICATION_BACKGROUND, background);
			editor.apply();
		}
	}

	public static String getInboxIcon(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_INBOX_ICON, null);
		}
		return null;
	}

	public static void setInboxIcon(String icon, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_INBOX_ICON, icon);
			editor.apply();
		}
	}

	/**
	 * The badge is on by default: this returns true for both an unset key and an invalid context.
	 */
	public static boolean isInboxBadgeEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_INBOX_BADGE_ENABLED, true);
		}
		return true;
	}

	public static void setInboxBadgeEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_INBOX_BADGE_ENABLED, value);
			editor.apply();
		}
	}

	/**
	 * Returns an int colour, and Color.WHITE when the key is unset or the context is invalid.
	 */
	public static int getInboxBadgeForeground(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_INBOX_BADGE_FOREGROUND,
					Color.WHITE);
		}
		return Color.WHITE;
	}

	public static void setInboxBadgeForeground(int colour, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putInt(SHARED_INBOX_BADGE_FOREGROUND, colour);
			editor.apply();
		}
	}

	/**
	 * Falls back to -1 rather than to the foreground's Color.WHITE constant when the key is unset
	 * or the context is invalid.
	 */
	public static int getInboxBadgeBackground(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_INBOX_BADGE_BACKGROUND,
					-1);
		}
		return -1;
	}

	public static void setInboxBadgeBackground(int colour, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putInt(SHARED_INBOX_BADGE_BACKGROUND, colour);
			editor.apply();
		}
	}

	/**
	 * Log files / intents
	 */
	public static void setLogsEnabled(boolean value, Context context) {
		// Writes only the regular log flag. isLoggingEnabled also reads the admin flag, so
		// clearing this flag alone does not turn logging off while the admin flag is true.
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_LOGS_ENABLED, value);
			editor.apply();
		}
	}

	/**
	 * Storing true here turns logging on whatever the regular flag holds, because isLoggingEnabled
	 * returns true when either flag is true.
	 */
	public static void setAdminLogsEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_ADMIN_LOGS_ENABLED, value);
			editor.apply();
		}
	}

	public static void setLogIntentsEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_LOGS_INTENTS_ENABLED, value);
			editor.apply();
		}
	}

	/**
	 * The plain session flag and the foreground session flag are independent keys, and both read
	 * false by default.
	 */
	public static void setStartSessionEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_START_SESSION_ENABLED, value);
			editor.apply();
		}
	}

	public static void setStartForegroundSessionEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_START_FOREGROUND_SESSION_ENABLED, value);
			editor.apply();
		}
	}

	public static boolean isStartSessionEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_START_SESSION_ENABLED, false);
		}
		return false;
	}

	public static boolean isStartForegroundSessionEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_START_FOREGROUND_SESSION_ENABLED, false);
		}
		return false;
	}

	/**
	 * True when either log flag is true. Example: regular false and admin true gives true; both
	 * unset gives false. The admin flag is read first, and by Java's short-circuit || the regular
	 * flag is read only when the admin flag is false.
	 */
	public static boolean isLoggingEnabled(Context context) {
		if (isValid(context)) {
			SharedPreferences pref = context.getSharedPreferences(
					SHARED_PREF_NAME, Context.MODE_PRIVATE);
			return pref.getBoolean(SHARED_ADMIN_LOGS_ENABLED, false)
					|| pref.getBoolean(SHARED_LOGS_ENABLED, false);
		}
		return false;
	}

	public static boolean isLogIntentsEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_LOGS_INTENTS_ENABLED, false);
		}
		return false;
	}

	/**
	 * geo coords
	 */

	public static void setLocation(Location location, Context context) {
		// The location must be non-null: calling getLatitude on a null reference throws
		// NullPointerException after the editor is created but before apply, so nothing is
		// written.
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			// Each coordinate is narrowed from double to float, which keeps about seven
			// significant digits. Example: a latitude near 53 degrees is stored in steps of about
			// 0.0000038 degrees, under half a metre, so the stored point is close to the input but
			// not exactly equal.
			editor.putFloat(SHARED_LOCATION_LATITUDE,
					(float) location.getLatitude());
			editor.putFloat(SHARED_LOCATION_LONGITUDE,
					(float) location.getLongitude());
			editor.apply();
		}
	}

	/**
	 * Builds a new Location named SharedPrefs from the two stored floats. With nothing stored, it
	 * returns a point at latitude 0 and longitude 0, not null, so callers cannot tell an unset
	 * location from a real point at 0,0; null comes back only when the context is invalid.
	 */
	public static Location getLocation(Context context) {
		if (isValid(context)) {
			SharedPreferences shared_prefs = context.getSharedPreferences(
					SHARED_PREF_NAME, Context.MODE_PRIVATE);
			float latitude = shared_prefs.getFloat(SHARED_LOCATION_LATITUDE,
					0.0f);
			float longitude = shared_prefs.getFloat(SHARED_LOCATION_LONGITUDE,
					0.0f);
			// Only latitude and longitude are set; time, accuracy and the other fields keep the
			// values of a newly constructed Location.
			Location location = new Location("SharedPrefs");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			return location;
		}
		return null;
	}

	/**
	 * Writes the same two keys as setLocation, so a call to either method replaces what the other
	 * stored, and the same non-null requirement applies.
	 */
	public static void setStoredLocation(Location location, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_LOCATION_LATITUDE,
					(float) location.getLatitude());
			editor.putFloat(SHARED_LOCATION_LONGITUDE,
					(float) location.getLongitude());
			editor.apply();
		}
	}

	/**
	 * Reads the same keys as getLocation and builds an equivalent Location, including the 0,0
	 * result when nothing is stored.
	 */
	public static Location getStoredLocation(Context context) {
		if (isValid(context)) {
			SharedPreferences shared_prefs = context.getSharedPreferences(
					SHARED_PREF_NAME, Context.MODE_PRIVATE);
			float latitude = shared_prefs.getFloat(SHARED_LOCATION_LATITUDE,
					0.0f);
			float longitude = shared_prefs.getFloat(SHARED_LOCATION_LONGITUDE,
					0.0f);
			Location location = new Location("SharedPrefs");
			location.setLatitude(latitude);
			location.setLongitude(longitude);
			return location;
		}
		return null;
	}

	/**
	 * Each beacon getter returns its default for both an unset key and an invalid context, so a
	 * caller cannot tell whether a value was configured.
	 */
	public static float getBeaconScanTime(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(SHARED_BEACON_SCAN_TIME,
					2.1f);
		}
		return 2.1f;
	}

	public static float getBeaconScanInterval(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(SHARED_BEACON_SCAN_INTERVAL,
					4f);
		}
		return 4f;
	}

	public static float getBeaconForegroundTimeout(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(
					SHARED_BEACON_FOREGROUND_TIMEOUT, 4f);
		}
		return 4f;
	}

	public static float getBeaconForegroundScan(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(
					SHARED_BEACON_FOREGROUND_SCAN, 2.1f);
		}
		return 2.1f;
	}

	public static float getBeaconBackgroundTimeout(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(
					SHARED_BEACON_BACKGROUND_TIMEOUT, 4f);
		}
		return 4f;
	}

	public static float getBeaconBackgroundScan(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getFloat(
					SHARED_BEACON_BACKGROUND_SCAN, 2.1f);
		}
		return 2.1f;
	}


	/**
	 * The exit delay falls back to 13 when unset or when the context is invalid.
	 */
	public static float getBeaconExitDelay(Context context) {
			if (isValid(context)) {
				return context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).getFloat(
						SHARED_BEACON_EXIT_DELAY, 13f);
			}
			return 13f;
	}
	public static void setBeaconExitDelay(float value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putFloat(SHARED_BEACON_EXIT_DELAY, value);
			editor.apply();
		}
	}




	/**
	 * Reads back as 30 when the key is unset or the context is invalid.
	 */
	public static int getPropertyAppVersion(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_PROPERTY_APP_VERSION,
					30);
		}
		return 30;
	}

	public static void setPropertyAppVersion(Context context, int version) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putInt(SHARED_PROPERTY_APP_VERSION, version);
			editor.apply();
		}
	}

	/**
	 * Takes the context first and the key second; the getter returns the empty string when nothing
	 * is stored.
	 */
	public static void setPropertyDeviceKey(Context context, String deviceKey) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_PROPERTY_DEVICE_KEY, deviceKey);
			editor.apply();
		}
	}

	public static String getPropertyDeviceKey(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_PROPERTY_DEVICE_KEY,
					"");
		}
		return "";
	}

	/**
	 * In-app is on by default: this returns true for both an unset key and an invalid context, and
	 * isGcmEnabled follows the same rule.
	 */
	public static boolean isInappEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_INAPP_ENABLED,
					true);
		}
		return true;
	}

	public static void setInappEnabled(boolean enabled, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_INAPP_ENABLED, enabled);
			editor.apply();
		}
	}

	public static boolean isGcmEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_GCM_ENABLED, true);
		}
		return true;
	}

	public static void setGcmEnabled(boolean enabled, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_GCM_ENABLED, enabled);
			editor.apply();
		}
	}

	public static boolean isPropertyTagBatching(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_PROPERTY_TAG_BATCHING, false);
		}
		return false;
	}

	public static boolean isPropertyImpBatching(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_PROPERTY_IMP_BATCHING, false);
		}
		return false;
	}

	/**
	 * Returns null below API level HONEYCOMB or when the context is invalid, and a new empty
	 * HashSet when the key is unset. The raw Set holds strings and comes straight from
	 * getStringSet, so callers should copy it before changing it.
	 */
	public static Set getPublicKeys(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isValid(context)) {
				return context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).getStringSet(SHARED_PUBLIC_KEYS,
						new HashSet<String>());
			}
		}
		return null;
	}

	public static int getTagStoreLimit(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_TAG_STORE_LIMIT, 1000);
		}
		return 1000;
	}

	public static int getImpStoreLimit(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_IMP_STORE_LIMIT, 1000);
		}
		return 1000;
	}

	public static int getSessionStoreLimit(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_SESSION_STORE_LIMIT,
					1000);
		}
		return 1000;
	}

	public static void setPropertyTagBatching(boolean enabled, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_PROPERTY_TAG_BATCHING, enabled);
			editor.apply();
		}
	}

	public static void setPropertyImpBatching(boolean enabled, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_PROPERTY_IMP_BATCHING, enabled);
			editor.apply();
		}
	}

	/**
	 * Does nothing below HONEYCOMB, where putStringSet is not available, so on those devices keys
	 * passed here are never stored.
	 */
	public static void setPublicKeys(Set<String> keys, Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (isValid(context)) {
				Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
						Context.MODE_PRIVATE).edit();
				editor.putStringSet(SHARED_PUBLIC_KEYS, keys);
				editor.apply();
			}
		}
	}

	/**
	 * Limits are stored exactly as given, with no range check; the getters return 1000 only when
	 * the key is absent.
	 */
	public static void setTagStoreLimit(int limit, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putInt(SHARED_TAG_STORE_LIMIT, limit);
			editor.apply();
		}
	}

	public static void setImpStoreLimit(int limit, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putInt(SHARED_IMP_STORE_LIMIT, limit);
			editor.apply();
		}
	}

	public static void setSessionStoreLimit(int limit, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putInt(SHARED_SESSION_STORE_LIMIT, limit);
			editor.apply();
		}
	}

	// ATTRIBUTION

	public static boolean isAttributionsEnabled(Context context) {
		// Attributions read false when unset or when the context is invalid.
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_ATTRIBUTIONS_ENABLED, false);
		}
		return false;
	}

	public static void setAttributionsEnabled(boolean enabled, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_ATTRIBUTIONS_ENABLED, enabled);
			editor.apply();
		}
	}

	// PERMISSIONS

	public static void setRequestPermissions(boolean enabled, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_REQUEST_PERMISSIONS, enabled);
			editor.apply();
		}
	}

	/**
	 * Immediate push processing reads false when unset or when the context is invalid.
	 */
	public static boolean isImmediatePushProcessing(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_IMMEDIATE_PUSH_PROCESSING, false);
		}
		return false;
	}

	public static void setImmediatePushProcessing(boolean enabled,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_IMMEDIATE_PUSH_PROCESSING, enabled);
			editor.apply();
		}
	}

	/**
	 * An unset key reads as true, but an invalid context returns false, so the result depends on
	 * whether the preferences could be opened. Example: a fresh install with a valid context gives
	 * true, while a null context gives false.
	 */
	public static boolean isShowForegroundNotifications(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_SHOW_FOREGROUND_NOTIFICATIONS, true);
		}
		return false;
	}

	public static void setShowForegroundNotifications(boolean value,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_SHOW_FOREGROUND_NOTIFICATIONS, value);
			editor.apply();
		}
	}

	/**
	 * Stored as a plain string that is empty when unset or when the context is invalid; the
	 * referrer and user agent accessors that follow behave the same way.
	 */
	public static String getAdid(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_ADID, "");
		}
		return "";
	}

	public static void setAdid(String adid, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_ADID, adid);
			editor.apply();
		}
	}

	public static String getReferrer(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_REFERRER, "");
		}
		return "";
	}

	public static void setReferrer(String referrer, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_REFERRER, referrer);
			editor.apply();
		}
	}

	public static String getUserAgent(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_USERAGENT, "");
		}
		return "";
	}

	public static void setUserAgent(String userAgent, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_USERAGENT, userAgent);
			editor.apply();
		}
	}

	/**
	 * Stores the HTML and stamps the last-updated time in the same edit, so one apply writes both
	 * keys, and every new HTML restarts the staleness window that isInboxStale checks. Example: a
	 * call at 1,700,000,000,500 ms stores 1,700,000,000, because integer division drops the
	 * milliseconds.
	 */
	public static void setInboxHtml(String inboxHtml, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_INBOX_HTML, inboxHtml);
			editor.putLong(SHARED_INBOX_LAST_UPDATED,
					System.currentTimeMillis() / 1000);
			editor.apply();
		}
	}

	public static String getInboxHtml(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_INBOX_HTML, "");
		}
		return "";
	}

	public static void setInboxUrl(String inboxUrl, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_INBOX_URL, inboxUrl);
			editor.apply();
		}
	}

	public static String getInboxUrl(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_INBOX_URL, "");
		}
		return "";
	}

	/**
	 * The value is added to a timestamp in seconds inside isInboxStale, so it acts there as a
	 * number of seconds.
	 */
	public static void setInboxInvalidationInterval(long javascriptInterval,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putLong(SHARED_INBOX_INVALIDATION_INTERVAL,
					javascriptInterval);
			editor.apply();
		}
	}

	/**
	 * Falls back to Defaults.INBOX_INVALIDATION_INTERVAL when the key is unset or the context is
	 * invalid.
	 */
	public static long getInboxInvalidationInterval(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getLong(
					SHARED_INBOX_INVALIDATION_INTERVAL, Defaults.INBOX_INVALIDATION_INTERVAL);
		}
		return Defaults.INBOX_INVALIDATION_INTERVAL;
	}

	// stale when the interval has passed or the stored time lies in the future
	public static boolean isInboxStale(Context context) {
		if (isValid(context)) {
			SharedPreferences preferences = context.getSharedPreferences(
					SHARED_PREF_NAME, Context.MODE_PRIVATE);
			// An inbox that was never stamped reads as 0, which makes it stale as soon as the
			// interval is smaller than the current epoch seconds. The long is boxed into a Long
			// and unboxed again for the comparison.
			Long updated = preferences.getLong(SHARED_INBOX_LAST_UPDATED, 0);
			long interval = getInboxInvalidationInterval(context);
			// Example: updated 1,000,000 with interval 600 and now 1,000,700 gives 1,000,600 <
			// 1,000,700, so the inbox is stale; with now 1,000,500 it is fresh; with updated
			// 2,000,000 and now 1,000,500 it is stale through the second test. A very large
			// interval can overflow the sum to a negative value, which then also reads as stale.
			return (updated + interval < System.currentTimeMillis() / 1000)
					|| updated > System.currentTimeMillis() / 1000;
		}
		// An invalid context reports the inbox as fresh rather than stale.
		return false;
	}

	public static void setInboxMessages(String inboxMessages, Context context) {
		// By short-circuit &&, the id comparison runs only after isValid(context) passes. Both ids
		// resolve through the PushConnector application context when available and default to the
		// empty string, so with neither id stored the messages are saved. With current id "a" and
		// user id "b", the call does nothing and the old messages stay.
		if (isValid(context) && getCurrentId(context).equals(getUserId(context))) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_INBOX_MESSAGES, inboxMessages);
			editor.apply();
		}
	}

	public static String getInboxMessages(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_INBOX_MESSAGES, "");
		}
		return "";
	}

	// must be an int, otherwise the stored value is kept
	public static void setInboxBadge(String inboxBadge, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			// Example: "7" stores 7 and "+7" also stores 7, while " 7", "7.0", null or
			// "99999999999", which is beyond int range, make parseInt throw NumberFormatException,
			// and that exception is only logged.
			try {
				editor.putInt(SHARED_INBOX_BADGE,
						Integer.parseInt(inboxBadge));
			} catch (final NumberFormatException e) {
				LogEventsUtils.logDebug(TAG, "Failed to parse inbox badge");
			}
			// apply still runs after a failed parse, committing an edit with no changes.
			editor.apply();
		}
	}

	/**
	 * Returns zero when the key is unset or the context is invalid.
	 */
	public static int getInboxBadge(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getInt(SHARED_INBOX_BADGE, 0);
		}
		return 0;
	}

	public static void setSubscriptionStatus(String status, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_SUBSCRIPTION_STATUS, status);
			editor.apply();
		}
	}

	/**
	 * Falls back to the string "1" rather than to the empty string, for both an unset key and an
	 * invalid context.
	 */
	public static String getSubscriptionStatus(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_SUBSCRIPTION_STATUS,
					"1");
		}
		return "1";
	}

	public static void setDebugEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_DEBUG_ENABLED, value);
			editor.apply();
		}
	}

	public static boolean isDebugEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_DEBUG_ENABLED,
					false);
		}
		return false;
	}

	public static void setInboxEnabled(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_INBOX_ENABLED, value);
			editor.apply();
		}
	}

	public static boolean isInboxEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_INBOX_ENABLED,
					false);
		}
		return false;
	}

	public static void setInboxUnavailableMessage(String inboxUnavailable,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_INBOX_UNAVAILABLE_MESSAGE, inboxUnavailable);
			editor.apply();
		}
	}

	/**
	 * The same fixed message is returned when nothing is stored and when the context is invalid.
	 */
	public static String getInboxUnavailableMessage(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(
					SHARED_INBOX_UNAVAILABLE_MESSAGE,
					"Not available. Please re-open app when Internet access is restored.");
		}
		return "Not available. Please re-open app when Internet access is restored.";
	}

	public static String getExternalId(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_EXTERNAL_ID, "");
		}
		return "";
	}

	public static void setNotificationChannelName(String name, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_NOTIFICATION_CHANNEL_NAME, name);
			editor.apply();
		}
	}

	/**
	 * Returns the empty string when the key is unset but null when the context is invalid, so
	 * callers must handle both.
	 */
	public static String getNotificationChannelName(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(
					SHARED_NOTIFICATION_CHANNEL_NAME, "");
		}
		return null;
	}

	/**
	 * Chooses where to read in order: first the context held by PushConnector.appContextRef, when
	 * the reference is set and isValid accepts what it yields; then the passed context, if it is
	 * valid; otherwise the result is the empty string. Both contexts open a file with the same
	 * name, so a null or failing caller context can still read the id through the application
	 * context.
	 */
	public static String getUserId(Context context) {
		Context appContext = null;
		Context contextToUse = null;
		// The reference may be unset or may yield null; isValid then rejects the null and the
		// passed context is tried next.
		if (PushConnector.appContextRef != null) {
			appContext = PushConnector.appContextRef.get();
		}
		if(isValid(appContext)) contextToUse = appContext;
		else if(isValid(context)) contextToUse = context;
		if (contextToUse != null) {
			return contextToUse.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_USER_ID, "");
		}
		return "";
	}

	/**
	 * Uses the same context selection as getUserId, so it writes even when the passed context is
	 * null, provided the application context is valid; with neither context valid, nothing is
	 * written.
	 */
	public static void setCurrentId(Context context, String userId) {
		Context appContext = null;
		Context contextToUse = null;
		if (PushConnector.appContextRef != null) {
			appContext = PushConnector.appContextRef.get();
		}
		if(isValid(appContext)) contextToUse = appContext;
		else if(isValid(context)) contextToUse = context;
		if (contextToUse != null) {
			Editor editor = contextToUse.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_CURRENT_ID, userId);
			editor.apply();
		}
	}

	/**
	 * Uses the same selection and returns the empty string when neither context is valid or when
	 * nothing is stored.
	 */
	public static String getCurrentId(Context context) {
		Context appContext = null;
		Context contextToUse = null;
		if (PushConnector.appContextRef != null) {
			appContext = PushConnector.appContextRef.get();
		}
		if(isValid(appContext)) contextToUse = appContext;
		else if(isValid(context)) contextToUse = context;
		if (contextToUse != null) {
			return contextToUse.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_CURRENT_ID, "");
		}
		return "";
	}

	public static void setInboxFullscreen(boolean value, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_INBOX_FULLSCREEN, value);
			editor.apply();
		}
	}

	public static boolean isInboxFullscreen(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_INBOX_FULLSCREEN,
					false);
		}
		return false;
	}

	/**
	 * Returns null when the key is unset or the context is invalid; the stored string comes back
	 * unparsed.
	 */
	public static String getNotificationSounds(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_NOTIFICATION_SOUNDS,
					null);
		}
		return null;
	}

	/**
	 * The flag and the two channel names are separate keys written by separate calls; the names
	 * default to the empty string and the flag to false.
	 */
	public static void setUsingOwnNotificationChannel(boolean set,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_USING_OWN_NOTIFICATION_CHANNEL, set);
			editor.apply();
		}
	}

	public static boolean isUsingOwnNotificationChannel(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_USING_OWN_NOTIFICATION_CHANNEL, false);
		}
		return false;
	}

	public static void setOwnDefaultChannel(String defaultChannel,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_OWN_DEFAULT_CHANNEL, defaultChannel);
			editor.apply();
		}
	}

	public static String getOwnDefaultChannel(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_OWN_DEFAULT_CHANNEL, "");
		}
		return "";
	}

	public static void setOwnPriorityChannel(String priorityChannel,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_OWN_PRIORITY_CHANNEL, priorityChannel);
			editor.apply();
		}
	}

	public static String getOwnPriorityChannel(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(SHARED_OWN_PRIORITY_CHANNEL, "");
		}
		return "";
	}

	public static void setDefaultGeoXmpp(boolean set, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_DEFAULT_GEO_XMPP, set);
			editor.apply();
		}
	}

	/**
	 * The geo and beacon Xmpp flags both read false when unset or when the context is invalid.
	 */
	public static boolean isDefaultGeoXmpp(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_DEFAULT_GEO_XMPP,
					false);
		}
		return false;
	}

	public static void setDefaultBeaconXmpp(boolean set, Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putBoolean(SHARED_DEFAULT_BEACON_XMPP, set);
			editor.apply();
		}
	}

	public static boolean isDefaultBeaconXmpp(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(SHARED_DEFAULT_BEACON_XMPP,
					false);
		}
		return false;
	}

	/**
	 * File logs read false when unset or when the context is invalid.
	 */
	public static boolean isFileLogsEnabled(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getBoolean(
					SHARED_FILE_LOGS_ENABLED, false);
		}
		return false;
	}

	public static void setFallbackLocations(String fallbackLocations,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_FALLBACK_LOCATIONS, fallbackLocations);
			editor.apply();
		}
	}

	/**
	 * Stored as an unparsed string and returned as null when unset or when the context is invalid.
	 */
	public static String getFallbackLocations(Context context) {
		if (isValid(context)) {
			return context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).getString(
					SHARED_FALLBACK_LOCATIONS, null);
		}
		return null;
	}

	/**
	 * Serializes the array with JSONArray.toString and stores the resulting text. A null array
	 * throws NullPointerException after the editor is created but before apply, so nothing is
	 * written.
	 */
	public static void setLatestNotifications(JSONArray messages,
			Context context) {
		if (isValid(context)) {
			Editor editor = context.getSharedPreferences(SHARED_PREF_NAME,
					Context.MODE_PRIVATE).edit();
			editor.putString(SHARED_LATEST_NOTIFICATIONS, messages.toString());
			editor.apply();
		}
	}

	/**
	 * Parses the stored text into a new JSONArray on each call, so changing the result does not
	 * affect the stored value until setLatestNotifications runs again. Example: stored text [1,2]
	 * gives a two-element array, and an invalid context skips parsing and returns an empty array.
	 */
	public static JSONArray getLatestNotifications(Context context) {
		try {
			if (isValid(context)) {
				SharedPreferences preferences = context.getSharedPreferences(
						SHARED_PREF_NAME, Context.MODE_PRIVATE);
				return new JSONArray(preferences.getString(
						SHARED_LATEST_NOTIFICATIONS, null));
			}
		} catch (final Exception e) {
			// missing or malformed value falls back to an empty array
		}
		return new JSONArray();
	}

}
