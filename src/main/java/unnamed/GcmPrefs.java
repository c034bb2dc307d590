/*
 * Persists device, user and push-registration details as strings in one app-private
 * SharedPreferences file, each under its own key, and hands them back on request. Every setter
 * opens that file, stages a single putString on an editor and calls apply, so the in-memory value
 * changes at once while the disk write happens in the background. Every getter reads the same file
 * and falls back to an empty string. No state lives in the class itself, so callers share data
 * only through the file. Setting the device id also pushes the new value to PushConnector.instance
 * when one exists.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All members are static and there is no instance state; any Context works, since the file is
 * looked up by name.
 */
public class GcmPrefs {

  /**
   * File name behind every key below; changing it strands values already stored under the old
   * name, and the getters would return empty strings until each value is set again.
   */
  private static final String SHARED_PREF_NAME = "gcmlib_pref";
  /**
   * The key strings double as the on-disk identifiers, so changing a constant's value loses the
   * data previously saved for that field.
   */
  private static final String SHARED_SAVED_ANDROID_NAME = "SHARED_SAVED_ANDROID_NAME";
  private static final String SHARED_SAVED_ANDROID_ID = "SHARED_SAVED_ANDROID_ID";
  private static final String SHARED_SAVED_DEVICE_OS = "SHARED_SAVED_DEVICE_OS";
  private static final String SHARED_SAVED_GEOCODE = "SHARED_SAVED_GEOCODE";
  private static final String SHARED_SAVED_CARRIER_NAME = "SHARED_SAVED_CARRIER_NAME";
  private static final String SHARED_SAVED_TIME_ZONE = "SHARED_SAVED_TIME_ZONE";
  private static final String SHARED_SAVED_VERSION_NAME = "SHARED_SAVED_VERSION_NAME";
  private static final String SHARED_SAVED_LIBRARY_NAME = "SHARED_SAVED_LIBRARY_NAME";
  private static final String SHARED_SAVED_LANGUAGE = "SHARED_SAVED_LANGUAGE";
  private static final String SHARED_SAVED_TOKEN = "SHARED_SAVED_TOKEN";
  private static final String SHARED_SAVED_ADID = "SHARED_SAVED_ADID";
  private static final String SHARED_SAVED_REFERRER = "SHARED_SAVED_REFERRER";
  private static final String SHARED_SAVED_USERAGENT = "SHARED_SAVED_USERAGENT";
  private static final String SHARED_SAVED_SUBSCRIPTION_STATUS = "SHARED_SAVED_SUBSCRIPTION_STATUS";
  private static final String SHARED_SAVED_EXTERNAL_ID = "SHARED_SAVED_EXTERNAL_ID";
  private static final String SHARED_SAVED_USER_ID = "SHARED_SAVED_USER_ID";
  private static final String SHARED_SAVED_DEVICE_ID = "SHARED_SAVED_DEVICE_ID";
  private static final String SHARED_SAVED_SENDER_ID = "SHARED_SAVED_SENDER_ID";
  private static final String SHARED_SAVED_TEMP_ID = "SHARED_SAVED_TEMP_ID";

  public static String getAndroidName(Context context){
    // Returns the empty string both when nothing was ever stored and when the key was removed, so
    // callers cannot tell those cases from an explicitly saved empty value.
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_ANDROID_NAME, "");
  }

  public static void setAndroidName(Context context, String name){
    // Opening the file by name returns the process-wide instance, so a value written here is
    // visible to the getters right after apply, even before it reaches disk.
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    // A null name removes the key, because SharedPreferences treats a null putString value as
    // remove; getAndroidName then returns the empty string.
    ed.putString(SHARED_SAVED_ANDROID_NAME,name);
    // apply is asynchronous and reports no failure, whereas commit would block and return a
    // boolean.
    ed.apply();
  }

  public static String getAndroidId(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_ANDROID_ID, "");
  }

  public static void setAndroidId(Context context, String androidID){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_ANDROID_ID,androidID);
    ed.apply();
  }

  public static String getDeviceOs(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_DEVICE_OS, "");
  }

  public static void setDeviceOs(Context context, String deviceOs){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_DEVICE_OS,deviceOs);
    ed.apply();
  }

  public static String getGeocode(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_GEOCODE, "");
  }

  public static void setGeocode(Context context, String geocode){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_GEOCODE,geocode);
    ed.apply();
  }

  public static String getCarrierName(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_CARRIER_NAME, "");
  }

  public static void setCarrierName(Context context, String carrierName){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_CARRIER_NAME,carrierName);
    ed.apply();
  }

  public static String getTimeZone(Context context){
    // Holds whatever string was last passed to setTimeZone; nothing in this class fills it
    // automatically, even though TimeZoneHelper can produce a zone id.
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_TIME_ZONE, "");
  }

  public static void setTimeZone(Context context, String timeZone){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_TIME_ZONE,timeZone);
    ed.apply();
  }

  public static String getVersionName(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_VERSION_NAME, "");
  }

  public static void setVersionName(Context context, String versionName){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_VERSION_NAME,versionName);
    ed.apply();
  }

  public static String getLibraryName(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_LIBRARY_NAME, "");
  }

  public static void setLibraryName(Context context, String libraryName){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_LIBRARY_NAME,libraryName);
    ed.apply();
  }

  public static String getLanguage(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_LANGUAGE, "");
  }

  public static void setLanguage(Context context, String language){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_LANGUAGE,language);
    ed.apply();
  }

  public static String getToken(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_TOKEN, "");
  }

  /**
   * Overwrites any earlier token, since each key holds a single string and only the latest value
   * is kept.
   */
  public static void setToken(Context context, String token){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_TOKEN,token);
    ed.apply();
  }

  public static String getAdId(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_ADID, "");
  }

  public static void setAdId(Context context, String adId){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_ADID,adId);
    ed.apply();
  }

  public static String getReferrer(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_REFERRER, "");
  }

  public static void setReferrer(Context context, String referrer){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_REFERRER,referrer);
    ed.apply();
  }

  public static String getUserAgent(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_USERAGENT, "");
  }

  public static void setUserAgent(Context context, String userAgent){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_USERAGENT,userAgent);
    ed.apply();
  }

  /**
   * Same pattern as the other setters: each call writes only this one key, so separate setters
   * issued back to back each schedule their own asynchronous write.
   */
  public static void setSubscriptionStatus(Context context, String subscriptionStatus){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_SUBSCRIPTION_STATUS,subscriptionStatus);
    ed.apply();
  }

  public static String getSubscriptionStatus(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_SUBSCRIPTION_STATUS, "");
  }

  /**
   * Values are stored exactly as given, with no trimming or validation, so an empty string is
   * saved as a real value rather than removing the key.
   */
  public static void setExternalId(Context context, String externalId){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_EXTERNAL_ID,externalId);
    ed.apply();
  }

  public static String getExternalId(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_EXTERNAL_ID, "");
  }

  public static void setUserId(Context context, String userId){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_USER_ID,userId);
    ed.apply();
  }

  public static String getUserId(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_USER_ID, "");
  }

  public static void setDeviceId(Context context, String deviceId){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_DEVICE_ID,deviceId);
    // The listener is told only when a PushConnector instance already exists; if none does, the id
    // is still saved, but this method makes no later attempt to notify.
    if (PushConnector.instance != null) {
      // The notification runs before apply, so during this call getDeviceId still returns the
      // previous value; a listener that reads the preference instead of using the passed deviceId
      // sees the old id.
      PushConnector.instance.notifyResult("XPushDeviceID", deviceId);
    }
    ed.apply();
  }

  /**
   * Returns the empty string until setDeviceId has been called with a non-null value.
   */
  public static String getDeviceId(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_DEVICE_ID, "");
  }

  public static void setSenderId(Context context, String senderId){
    SharedPreferences prefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString(SHARED_SAVED_SENDER_ID,senderId);
    ed.apply();
  }

  /**
   * Empty when no sender id has been saved; passing null to setSenderId also leads back to this
   * empty default.
   */
  public static String getSenderId(Context context){
    return context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE).getString(SHARED_SAVED_SENDER_ID, "");
  }

}
