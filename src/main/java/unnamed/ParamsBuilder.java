/*
 * Exposes ad-request parameters mostly by forwarding each getter to the wrapped adapter, and
 * builds a JSON payload of optional client, device and content signals. buildJsonPayload has the
 * adapter fill a string map keyed by ParamKey.bundleKey, then copies each requested key into one
 * of three nested objects, converting the string to the key's declared type. The user id from
 * setUserId is handed to the adapter on every build, so it should be set before buildJsonPayload
 * is called.
 */
package unnamed;

import android.text.TextUtils;

import com.fyber.inneractive.sdk.config.j;
import com.fyber.inneractive.sdk.m.e;
import com.fyber.inneractive.sdk.util.IAlog;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ParamsBuilder implements AdRequestParams {

    private final e adapter;

    /**
     * Null until setUserId is called; passed unchanged to adapter.a on each payload build.
     */
    private String userId;

    public ParamsBuilder(e adapter) {
        this.adapter = adapter;
    }

    @Override
    public final List<Integer> getIntegerIds() {
        return adapter.a();
    }

    @Override
    public final List<String> getStringTags() {
        return adapter.c();
    }

    @Override
    public final List<Integer> getBlockedIds() {
        return adapter.b();
    }

    @Override
    public final String getToken() {
        // When j.b() returns true the token is withheld and null is returned without asking the
        // adapter.
        if (j.b()) {
            return null;
        }
        return adapter.f();
    }

    @Override
    public final Boolean getFlag() {
        return adapter.g();
    }

    @Override
    public final String getDisplayName() {
        return adapter.e();
    }

    @Override
    public final int getWidth() {
        return adapter.y();
    }

    @Override
    public final int getHeight() {
        return adapter.x();
    }

    @Override
    public final String getVersionName() {
        return adapter.v();
    }

    @Override
    public final String getPlacement() {
        return adapter.r();
    }

    @Override
    public final List<String> getCategories() {
        return adapter.w();
    }

    @Override
    public final String getAdSource() {
        return adapter.t();
    }

    @Override
    public final String getAdSourceName() {
        // Joins two adapter values with a comma, e.g. "x" and "y" give "x,y"; a null part becomes
        // the text "null".
        return adapter.k() + "," + adapter.l();
    }

    @Override
    public final String getRegion() {
        return adapter.m();
    }

    @Override
    public final String getAdvertiser() {
        return adapter.o();
    }

    @Override
    public final String getCountry() {
        return adapter.q();
    }

    @Override
    public final String getLanguage() {
        return adapter.n();
    }

    @Override
    public final String getLocale() {
        return adapter.u();
    }

    @Override
    public final String getDeviceId() {
        return adapter.s();
    }

    @Override
    public final int getVersionId() {
        // A fixed value, not read from the adapter.
        return 372;
    }

    @Override
    public final String getVersion() {
        return adapter.d();
    }

    @Override
    public final JSONObject buildJsonPayload() {
        // A fresh map on each call, so values from an earlier build never carry over.
        HashMap<String, String> bundle = new HashMap<>();
        adapter.a(bundle, userId);
        JSONObject payload = new JSONObject();
        // buildParams never returns null, so each section is written even when none of its keys
        // yielded a value, as an empty object.
        putIfNotNull(payload, "client_params", buildParams(bundle, ParamKey.KEY_TIME_OF_DAY));
        putIfNotNull(payload, "device_params", buildParams(bundle,
                ParamKey.KEY_AVIALIABLE_DISK_SPACE,
                ParamKey.KEY_HEADSET,
                ParamKey.KEY_BATTERY_CONNECTED,
                ParamKey.KEY_BATTERY_LEVEL,
                ParamKey.KEY_BLUETOOTHE_CONNECTED,
                ParamKey.KEY_LOW_POWER_MODE,
                ParamKey.KEY_DARK_MODE,
                ParamKey.KEY_TOTAL_DISK_SPACE));
        putIfNotNull(payload, "content_params", buildParams(bundle,
                ParamKey.KEY_LAST_BUNDLE_SHOWED,
                ParamKey.KEY_LAST_DOMAIN_SHOWED));
        IAlog.b("getMarketplaceEntry:Json object - %s", payload.toString());
        return payload;
    }

    /**
     * Looks up each key's bundleKey and stores the converted value under its jsonName; missing,
     * empty or unconvertible values are skipped rather than written as null, and a JSONException
     * drops only that entry.
     */
    private static JSONObject buildParams(HashMap<String, String> bundle, ParamKey... keys) {
        JSONObject jsonObject = new JSONObject();
        for (ParamKey key : keys) {
            String bundleValue = bundle.get(key.bundleKey);
            if (!TextUtils.isEmpty(bundleValue)) {
                try {
                    Object value = coerceValue(bundleValue, key.valueType);
                    if (value != null) {
                        jsonObject.put(key.jsonName, value);
                    }
                } catch (JSONException ignored) {
                    // skip this param
                }
            }
        }
        return jsonObject;
    }

    /**
     * Picks a conversion by comparing the type's toString with those of Integer, String and
     * Boolean; any other type yields null. Example: "42" as Integer gives 42, "4.2" fails parsing
     * and gives null, and for Boolean only "1" and "0" map to true and false, so "true" gives
     * null.
     */
    private static Object coerceValue(String value, Object type) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        String typeString = type.toString();
        if (TextUtils.equals(typeString, Integer.class.toString())) {
            try {
                return Integer.valueOf(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if (TextUtils.equals(typeString, String.class.toString())) {
            return value;
        } else if (TextUtils.equals(typeString, Boolean.class.toString())) {
            if (value.equalsIgnoreCase("1")) {
                return true;
            } else if (value.equalsIgnoreCase("0")) {
                return false;
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Any exception from put is swallowed, leaving that section out of the payload.
     */
    private static void putIfNotNull(JSONObject jsonRoot, String entryName, JSONObject jsonToAdd) {
        if (null != jsonToAdd) {
            //noinspection EmptyCatchBlock
            try {
                jsonRoot.put(entryName, jsonToAdd);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores the id for later payload builds and also calls adapter.i().
     */
    public final void setUserId(String userId) {
        this.userId = userId;
        adapter.i();
    }

    /**
     * Each constant pairs an output JSON name, the key read from the adapter's map and the target
     * type; for example KEY_BATTERY_LEVEL reads "btry_l" and writes an Integer under
     * "battery_level".
     */
    public enum ParamKey {
        KEY_AVIALIABLE_DISK_SPACE("available_disk", "dsk_a", Integer.class),
        KEY_HEADSET("headset", "headset", Boolean.class),
        KEY_BATTERY_CONNECTED("battery_charging", "btry_c", Boolean.class),
        KEY_BATTERY_LEVEL("battery_level", "btry_l", Integer.class),
        KEY_BLUETOOTHE_CONNECTED("bluetooth_connected", "bt_con", Boolean.class),
        @SuppressWarnings("unused") KEY_RAM_SIZE("ram_size", "ram_size", Integer.class),
        KEY_TOTAL_DISK_SPACE("total_disk", "dsk_t", Integer.class),
        KEY_TIME_OF_DAY("time_difference", "tod", Integer.class),
        KEY_LOW_POWER_MODE("low_power_mode", "low_power_mode", Boolean.class),
        KEY_DARK_MODE("dark_mode", "dark_mode", Boolean.class),
        KEY_LAST_DOMAIN_SHOWED("last_adomain", "ldomain", String.class),
        KEY_LAST_BUNDLE_SHOWED("last_bundle", "lbundle", String.class);

        public String jsonName, bundleKey;
        public Object valueType;

        ParamKey(String jsonName, String bundleKey, Object valueType) {
            this.jsonName = jsonName;
            this.bundleKey = bundleKey;
            this.valueType = valueType;
        }
    }
}
