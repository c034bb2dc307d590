/*
 * Detects which device and push settings differ from the copies last stored in GcmPrefs, and
 * writes accepted changes back. collectProperties compares each stored value with its current
 * source (Build, Settings.Secure, TelephonyManager, PackageManager, Locale, TimeZoneHelper or
 * PushPrefs). It puts only the differing current values into a map keyed by the constants below.
 * applyProperties takes such a map and stores each entry through the matching GcmPrefs setter, and
 * initDeviceInfo seeds the stored copies from the current device. The keys tie the methods
 * together: a key put by collectProperties with no case in applyProperties is silently ignored.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * DeviceInfoCollector checks all fields within {@link GcmPrefs} if they have changed from the current values.
 */
public class DeviceInfoCollector {

    /**
     * Map keys shared by collectProperties and applyProperties; the switch in applyProperties
     * needs them as compile-time constants. DEVICE_ID carries the Android ID read from
     * Settings.Secure, while XP_DEVICE_ID carries the id from PushPrefs.getServerDeviceId.
     */
    private static final String
            TOKEN = "token",
            NAME = "name",
            DEVICE_OS = "device_os",
            CARRIER_NAME = "carrier_name",
            TIMEZONE = "timezone",
            BUNDLE_VERSION = "bundle_version",
            LIB_VERSION = "lib_version",
            LANGUAGE = "language",
            USERAGENT = "user_agent",
            ADID = "device_adid",
            REFERRER = "referrer",
            SUBSCRIPTION = "subscription",
            EXTERNAL_ID = "external_id",
            USER_ID = "user_id",
            DEVICE_ID = "device_id",
            XP_DEVICE_ID = "xp_device_id",
            XP_SENDER_ID = "push_sender_id",
            COUNTRY = "country";

    /**
     *
     * @param context a valid Context
     * @return  a map of all the fields that have changed
     */
    public static Map<String, String> collectProperties(Context context) {
        // Starts empty and gets one entry per field whose current value differs, so an unchanged
        // device yields an empty map.
        Map<String, String> properties = new HashMap();

        //get all the values from the preferences
        String gcmToken = GcmPrefs.getToken(context);
        String psToken = PushPrefs.getRegistrationId(context);

        // The stored value is the receiver of equals throughout, so every GcmPrefs getter used
        // here must return non-null or this throws NullPointerException; a null current value
        // simply counts as a change.
        if(!gcmToken.equals(psToken)) {
            properties.put(TOKEN, psToken);
        }

        String nameBefore = GcmPrefs.getAndroidName(context), nameNow = Build.BRAND;
        if(!nameBefore.equals(nameNow)) {
            properties.put(NAME, nameNow);
        }

        // The current Android ID is read through the application context's content resolver, and a
        // change is reported under DEVICE_ID.
        String deviceBefore = GcmPrefs.getAndroidId(context), deviceNow = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        if(!deviceBefore.equals(deviceNow)) {
            properties.put(DEVICE_ID, deviceNow);
        }

        String osBefore = GcmPrefs.getDeviceOs(context), osNow = Build.VERSION.RELEASE;
        if(!osBefore.equals(osNow)) {
            properties.put(DEVICE_OS, osNow);
        }

        String countryBefore = GcmPrefs.getGeocode(context), countryNow = PushPrefs.getDeviceGeocode(context);
        // An empty geocode in PushPrefs falls back to the SIM or network country from
        // GeocodeUtils, which may itself be empty; PushPrefs must not return null here, since
        // isEmpty is called on it.
        if(countryNow.isEmpty()) {
            countryNow = GeocodeUtils.getCountryCodeFromSim(context);
        }
        if(!countryBefore.equals(countryNow)) {
            properties.put(COUNTRY, countryNow);
        }

        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

        String carrierBefore = GcmPrefs.getCarrierName(context), carrierNowConnected = telephonyManager.getSimOperatorName(), carrierNowConnecting = telephonyManager.getNetworkOperatorName();

        // The SIM operator name is preferred, and the network operator name is used only when the
        // SIM one is null or empty. When both are empty, nothing is reported and the stored
        // carrier stays as it was.
        if (carrierNowConnected != null && !carrierNowConnected.equals("")) {
            if(!carrierBefore.equals(carrierNowConnected)){
                properties.put(CARRIER_NAME, carrierNowConnected);}
        } else {
            if (carrierNowConnecting != null && !carrierNowConnecting.equals("")){
                if(!carrierBefore.equals(carrierNowConnecting)){
                    properties.put(CARRIER_NAME, carrierNowConnecting);}
            }
        }

        String timezoneBefore = GcmPrefs.getTimeZone(context), timezoneNow = TimeZoneHelper.getTimeZoneId();
        if(!timezoneBefore.equals(timezoneNow)) {
            properties.put(TIMEZONE, timezoneNow);
        }

        // bundleNow stays null only when there is no PackageManager, and then it counts as a
        // change against the stored value.
        String bundleBefore = GcmPrefs.getVersionName(context), bundleNow = null;

        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            // This fallback is kept if the package lookup below throws NameNotFoundException.
            bundleNow = "none";
            try {
                PackageInfo p = packageManager.getPackageInfo(context.getPackageName(), 0);
                // The version name and code are joined by a space, so versionName 2.1 and
                // versionCode 14 give "2.1 14". initDeviceInfo builds the same format, so an
                // unchanged app compares equal.
                bundleNow = p.versionName + " " + p.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }

        if(!bundleBefore.equals(bundleNow)) {
            properties.put(BUNDLE_VERSION, bundleNow);
        }

        String libBefore = GcmPrefs.getLibraryName(context);

        // The library version is a fixed literal compared with the stored one; initDeviceInfo
        // writes the same literal.
        if (!libBefore.equals("a-27042020"))
            properties.put(LIB_VERSION, "a-27042020");

        String languageBefore = GcmPrefs.getLanguage(context), languageNow = Locale.getDefault().getLanguage();
        if(!languageBefore.equals(languageNow)) {
            properties.put(LANGUAGE, languageNow);
        }

        String userBefore = GcmPrefs.getUserAgent(context), userNow = PushPrefs.getUserAgent(context);
        if(!userBefore.equals(userNow)) {
            properties.put(USERAGENT, userNow);
        }

        //check adid & referrer if attributions is enabled
        if (PushPrefs.isAttributionsEnabled(context)) {
            // While attributions are disabled, these two fields are neither compared nor reported.
            String adidBefore = GcmPrefs.getAdId(context), adidNow = PushPrefs.getAdid(context);
            if(!adidBefore.equals(adidNow)) {
                properties.put(ADID, adidNow);
            }

            String referrerBefore = GcmPrefs.getReferrer(context), referrerNow = PushPrefs.getReferrer(context);
            if(!referrerBefore.equals(referrerNow)) {
                properties.put(REFERRER, referrerNow);
            }
        }

        String subscriptionBefore = GcmPrefs.getSubscriptionStatus(context), subscriptionNow = PushPrefs.getSubscriptionStatus(context);
        if(!subscriptionBefore.equals(subscriptionNow)) {
            properties.put(SUBSCRIPTION, subscriptionNow);
        }

        String externalIdBefore = GcmPrefs.getExternalId(context), externalIdNow = PushPrefs.getExternalId(context);
        if(!externalIdBefore.equals(externalIdNow)) {
            properties.put(EXTERNAL_ID, externalIdNow);
        }

        String userIdBefore = GcmPrefs.getUserId(context), userIdNow = PushPrefs.getUserId(context);
        if(!userIdBefore.equals(userIdNow)) {
            properties.put(USER_ID, userIdNow);
        }

        String deviceIdBefore = GcmPrefs.getDeviceId(context), deviceIdNow = PushPrefs.getServerDeviceId(context);
        // Unlike most fields, a null or empty server device id is never reported, so a cleared
        // value leaves the stored one in place.
        if(!deviceIdBefore.equals(deviceIdNow) && deviceIdNow != null && !deviceIdNow.equals("")) {
            properties.put(XP_DEVICE_ID, deviceIdNow);
        }

        String senderIdBefore = GcmPrefs.getSenderId(context), senderIdNow = PushPrefs.getSenderId(context);
        // The same rule applies to the sender id: only a non-empty new value is reported.
        if(!senderIdBefore.equals(senderIdNow) && senderIdNow != null && !senderIdNow.equals("")) {
            properties.put(XP_SENDER_ID, senderIdNow);
        }

        return properties;
    }

    /**
     * Updates shared preference field values from a map of collected data.
     *
     * @param context a valid Context
     * @param properties the map of changed fields
     */
    public static void applyProperties(Context context, Map<String, String> properties) {
        // Only keys are iterated, and each value is fetched again by key. The map may hold any
        // subset of what collectProperties produced, and keys without a matching case fall through
        // the switch unchanged.
        Iterator<String> iterator = properties.keySet().iterator();

        while(iterator.hasNext()) {
            String key = iterator.next();

            // A switch on a String throws NullPointerException for a null key, so the map must not
            // contain one.
            switch(key) {
                case TOKEN:
                    GcmPrefs.setToken(context, properties.get(key));
                    break;

                case NAME:
                    GcmPrefs.setAndroidName(context, properties.get(key));
                    break;

                case DEVICE_ID:
                    GcmPrefs.setAndroidId(context, properties.get(key));
                    break;

                case DEVICE_OS:
                    GcmPrefs.setDeviceOs(context, properties.get(key));
                    break;

                case CARRIER_NAME:
                    GcmPrefs.setCarrierName(context, properties.get(key));
                    break;

                case TIMEZONE:
                    GcmPrefs.setTimeZone(context, properties.get(key));
                    break;

                case BUNDLE_VERSION:
                    GcmPrefs.setVersionName(context, properties.get(key));
                    break;

                case LIB_VERSION:
                    GcmPrefs.setLibraryName(context, properties.get(key));
                    break;

                case LANGUAGE:
                    GcmPrefs.setLanguage(context, properties.get(key));
                    break;

                case USERAGENT:
                    GcmPrefs.setUserAgent(context, properties.get(key));
                    break;

                case ADID:
                    //if attributions is enabled
                    if (PushPrefs.isAttributionsEnabled(context)) {
                        // Attribution is checked again at apply time, so an ADID entry collected
                        // before attributions were switched off is dropped.
                        GcmPrefs.setAdId(context, properties.get(key));
                    }
                    break;

                case REFERRER:
                    //if attributions is enabled
                    if (PushPrefs.isAttributionsEnabled(context)) {
                        // The same late attribution check applies to the referrer.
                        GcmPrefs.setReferrer(context, properties.get(key));
                    }
                    break;

                case SUBSCRIPTION:
                    GcmPrefs.setSubscriptionStatus(context, properties.get(key));
                    break;

                case EXTERNAL_ID:
                    GcmPrefs.setExternalId(context, properties.get(key));
                    break;

                case USER_ID:
                    GcmPrefs.setUserId(context, properties.get(key));
                    break;

                case XP_DEVICE_ID:
                    GcmPrefs.setDeviceId(context, properties.get(key));
                    break;

                case XP_SENDER_ID:
                    GcmPrefs.setSenderId(context, properties.get(key));
                    break;

                case COUNTRY:
                    GcmPrefs.setGeocode(context, properties.get(key));
                    break;
            }
        }
    }

    /**
     *
     * @param context a valid Context
     */
    public static void initDeviceInfo(Context context) {
        // Overwrites the stored copies with current device values, so the next collectProperties
        // reports nothing for these fields. Unlike collectProperties, the carrier here is always
        // the SIM operator name, with no fallback to the network operator.
        GcmPrefs.setDeviceOs(context, Build.VERSION.RELEASE);
        GcmPrefs.setAndroidId(context, Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
        GcmPrefs.setAndroidName(context, Build.BRAND);
        GcmPrefs.setCarrierName(context, ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimOperatorName());
        GcmPrefs.setTimeZone(context, TimeZoneHelper.getTimeZoneId());

        // This uses the same version string format as collectProperties; null is stored if there
        // is no PackageManager.
        String bundle = null;
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null) {
            bundle = "none";
            try {
                PackageInfo p = packageManager.getPackageInfo(context.getPackageName(), 0);
                bundle = p.versionName + " " + p.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        GcmPrefs.setVersionName(context, bundle);
        GcmPrefs.setLibraryName(context, "a-27042020");
        GcmPrefs.setLanguage(context, Locale.getDefault().getLanguage());
        // The attribution fields, user agent and external id are reset to empty strings, so any
        // non-empty current value is reported on the next collect (adid and referrer only while
        // attributions are enabled). Token, country, subscription, user id, server device id and
        // sender id are not touched here.
        GcmPrefs.setAdId(context, "");
        GcmPrefs.setReferrer(context, "");
        GcmPrefs.setUserAgent(context, "");
        GcmPrefs.setExternalId(context, "");
    }
}
