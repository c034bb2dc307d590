// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.internal;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class Utils {
    public static final Pattern SEMVER_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)\\.(\\d+).*");

    /** Advertising data: a = the id, b = limit ad tracking. */
    public static class a_2 {
        public final String a;
        public final boolean b;

        public a_2(String id, boolean limitAdTracking) {
            this.a = id;
            this.b = limitAdTracking;
        }
    }

    /** The clock of an audit. */
    public static class b {
        public long a() {
            return System.currentTimeMillis();
        }
    }

    public static boolean classExists(String name) {
        try {
            Class.forName(name);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Reads a static field by reflection (so a constant is not inlined), or the default. */
    public static String getValueWithoutInlining(String className, String field, String defaultValue) {
        try {
            return String.valueOf(Class.forName(className).getField(field).get(null));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean activityExistsInPackage(Context context, Class<?> activity) {
        return activityExistsInPackage(context, activity.getName());
    }

    public static boolean activityExistsInPackage(Context context, String activity) {
        try {
            PackageManager pm = context.getPackageManager();
            for (android.content.pm.ActivityInfo info : pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
                if (info.name.equals(activity)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.trace(e);
        }
        return false;
    }

    public static boolean packageHasPermissions(Context context, List<String> permissions) {
        for (String p : permissions) {
            if (context.checkCallingOrSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean isDebug(Context context) {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isRunningOnAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSemVersionEqualOrGreaterThan(String version, String minimum) {
        String[] a = version.split("\\."), m = minimum.split("\\.");
        for (int i = 0; i < Math.max(a.length, m.length); i++) {
            int x = i < a.length ? parse(a[i]) : 0, y = i < m.length ? parse(m[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return true;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.replaceAll("\\D.*", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** No Play services here: no advertising data. */
    public static a_2 getAdvertisingData(Context context) {
        return null;
    }

    public static Map<String, Object> createMapFromJsonObject(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String k = keys.next();
                map.put(k, json.opt(k));
            }
        }
        return map;
    }

    public static JSONObject getJSONEntryOrEmpty(JSONObject json, String key) {
        JSONObject o = json == null ? null : json.optJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    public static void load(Activity activity) {
    }

    public static void sendFatalError(Throwable t) {
        Logger.error("Fatal error", t);
    }

    public static void sendFatalErrorAnalyticsEvent(RuntimeException e) {
        Logger.error("Fatal error", e);
    }

    /** Whether a placement of this ad type is requested again after a show. */
    public static boolean shouldAutofetch(Object adsConfig, Constants.AdType adType) {
        return adType != Constants.AdType.BANNER;
    }
}
