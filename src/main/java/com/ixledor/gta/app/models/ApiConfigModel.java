/*
 * Keeps the configuration of the app's outside services, most of it split by build environment,
 * inside a stored record under MODEL_KEY. The constructor registers each key with its stored type
 * and, on a DefaultDeserializer, a builder that turns the raw table into typed values.
 * Per-environment keys become Hashtables from BuildEnvironment to a config object or string, while
 * the Adjust and XtremePush keys hold one config each. The getters pick the entry for the asked
 * environment and fall back to a fixed one, production or staging depending on the getter,
 * returning null when neither exists. Nested config classes each read their fields from a raw
 * table through ConfigReader.
 */
package com.ixledor.gta.app.models;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Hashtable;

import unnamed.BaseRecord;
import unnamed.BuildEnvironment;
import unnamed.StateStorage;
import unnamed.DefaultDeserializer;
import unnamed.ConfigReader;
import unnamed.ModelBuilder;
import unnamed.ErrorStatus;

public class ApiConfigModel extends BaseRecord {
    /**
     * Keys in the stored record; the same names key the builders, so each record key and its
     * builder match.
     */
    private static final String FYBER = "fyber";
    private static final String UNITY_GAME_ID = "unity_game_id";
    private static final String NRGS = "nrgs";
    private static final String NRGS_APP_ID = "nrgs_app_id";
    private static final String MOBILECORE = "mobilecore";
    private static final String CRM = "crm";
    private static final String PLATFORM_IMAGES = "platform_images";
    private static final String GOOGLE_ANALYTICS = "google_analytics";
    private static final String FACEBOOK = "facebook";
    private static final String ADJUST = "adjust";
    private static final String XTREMEPUSH = "xtremepush";

    public static final String PRODUCTION = "production";
    public static final String STAGING = "staging";

    public static final String MODEL_KEY = "ApiConfigModel";

    public ApiConfigModel(StateStorage dataStore) {
        super(MODEL_KEY, dataStore);
        DefaultDeserializer ds = new DefaultDeserializer();

        // A plain string with no builder, so it is kept as read.
        add(NRGS_APP_ID, String.class);

        // Registered as Hashtable because the builder turns the raw table into BuildEnvironment to
        // FyberConfig; the later Hashtable keys follow the same pattern with their own builders.
        add(FYBER, Hashtable.class);
        ds.addBuilder(FYBER, new ConfigForEnvironmentBuilder<>(FyberConfig.class));

        add(UNITY_GAME_ID, Hashtable.class);
        // String-valued per environment: each environment entry is a single string, not a nested
        // table.
        ds.addBuilder(UNITY_GAME_ID, new EnvironmentStringBuilder());

        add(NRGS, Hashtable.class);
        ds.addBuilder(NRGS, new ConfigForEnvironmentBuilder<>(NrgsConfig.class));

        add(MOBILECORE, Hashtable.class);
        ds.addBuilder(MOBILECORE, new ConfigForEnvironmentBuilder<>(MobileCoreConfig.class));

        add(CRM, Hashtable.class);
        ds.addBuilder(CRM, new EnvironmentStringBuilder());

        add(PLATFORM_IMAGES, Hashtable.class);
        ds.addBuilder(PLATFORM_IMAGES, new EnvironmentStringBuilder());

        add(GOOGLE_ANALYTICS, Hashtable.class);
        ds.addBuilder(GOOGLE_ANALYTICS, new ConfigForEnvironmentBuilder<>(GoogleAnalyticsConfig.class));

        add(FACEBOOK, Hashtable.class);
        ds.addBuilder(FACEBOOK, new ConfigForEnvironmentBuilder<>(FacebookConfig.class));

        // One config shared by every environment, built directly from the table.
        add(ADJUST, AdjustConfig.class);
        ds.addBuilder(ADJUST, new ConfigBuilder<>(AdjustConfig.class));

        add(XTREMEPUSH, XtremePushConfig.class);
        ds.addBuilder(XTREMEPUSH, new ConfigBuilder<>(XtremePushConfig.class));

        // Attached after every builder is added, so the deserializer is complete when set.
        setDeserializer(ds);
    }

    /**
     * Registers one key per environment name with type t, e.g. baseKey "crm" with {"dev",
     * "staging"} gives "crm_dev" and "crm_staging". The builder is added only when both builder
     * and deserializer are given. These are the key forms that
     * getConfigByNetworkEnvironmentViaPostfix reads.
     */
    private void addWithPostfix(String baseKey, String[] environments, Class t, DefaultDeserializer deserializer,
                                ModelBuilder modelBuilder) {
        for (String env : environments) {
            String key = baseKey + "_" + env;
            add(key, t);
            if (modelBuilder != null && deserializer != null) {
                deserializer.addBuilder(key, modelBuilder);
            }
        }
    }

    /**
     * Falls back to STAGING when the table has no NRGS entry for env.
     */
    public ApiConfigModel.NrgsConfig getNrgsConfig(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(NRGS, env, BuildEnvironment.STAGING);
    }

    public String getNrgsAppId() {
        return get(NRGS_APP_ID);
    }

    /**
     * Fyber and Unity fall back to PRODUCTION; the other per-environment getters fall back to
     * STAGING.
     */
    public ApiConfigModel.FyberConfig getFyberConfig(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(FYBER, env, BuildEnvironment.PRODUCTION);
    }

    public String getUnityGameId(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(UNITY_GAME_ID, env, BuildEnvironment.PRODUCTION);
    }

    public ApiConfigModel.MobileCoreConfig getMobileCoreConfig(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(MOBILECORE, env, BuildEnvironment.STAGING);
    }

    public String getCrmServiceUrl(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(CRM, env, BuildEnvironment.STAGING);
    }

    public String getPlatformImagesDownloadUrl(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(PLATFORM_IMAGES, env, BuildEnvironment.STAGING);
    }

    public GoogleAnalyticsConfig getGoogleAnalyticsConfig(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(GOOGLE_ANALYTICS, env, BuildEnvironment.STAGING);
    }

    public FacebookConfig getFacebookConfig(BuildEnvironment env) {
        return getConfigByNetworkEnvironment(FACEBOOK, env, BuildEnvironment.STAGING);
    }

    /**
     * Single config with no environment choice; null when the record holds none.
     */
    public AdjustConfig getAdjustConfig() {
        return get(ADJUST, null);
    }

    public XtremePushConfig getXtremePushConfig() {
        return get(XTREMEPUSH, null);
    }

    /**
     * Looks up the per-environment Hashtable under key and returns the primary entry, else the
     * fallback, else null; a missing key also gives null. E.g. getFyberConfig(DEV) when only
     * PRODUCTION was built returns the production config. The cast to V is unchecked, so a caller
     * expecting the wrong type fails with ClassCastException at its own assignment.
     */
    @SuppressWarnings("unchecked")
    <V> V getConfigByNetworkEnvironment(String key, BuildEnvironment primaryEnv, BuildEnvironment fallbackEnv) {
        Hashtable<BuildEnvironment, ?> o = (Hashtable<BuildEnvironment, ?>) get(key);
        if (o == null)
            return null;
        if (o.containsKey(primaryEnv))
            return (V) o.get(primaryEnv);
        if (o.containsKey(fallbackEnv))
            return (V) o.get(fallbackEnv);
        return null;
    }

    /**
     * Reads flat keys instead, such as "crm_dev", built as key plus an environment suffix; a key
     * present with a null value falls through to the fallback. The fallback is "_production" for
     * BETA and "_staging" for every other environment, so PRODUCTION with no "_production" value
     * reads "_staging".
     */
    @SuppressWarnings("unchecked")
    <V> V getConfigByNetworkEnvironmentViaPostfix(String key, BuildEnvironment primaryEnv) {
        String postfix = null;

        switch (primaryEnv) {
            case ALPHA:
                postfix = "_alpha";
                break;
            case BETA:
                postfix = "_beta";
                break;
            case PRODUCTION:
                postfix = "_production";
                break;
            case STAGING:
                postfix = "_staging";
                break;
            case DEV:
                postfix = "_dev";
                break;
        }

        String primaryKey = key + postfix;
        if (containsKey(primaryKey)) {
            if (null != get(primaryKey))
                return get(primaryKey);
        }

        postfix = primaryEnv == BuildEnvironment.BETA ? "_production" : "_staging";

        String fallbackKey = key + postfix;

        if (containsKey(fallbackKey))
            return get(fallbackKey);
        return null;
    }

    /**
     * NRGS service URLs: base_url and websocket go into their own fields, and every other key is
     * taken as a module name mapped to its URL.
     */
    public static class NrgsConfig {
        private static final String BASE_URL = "base_url";
        private static final String WEBSOCKET = "websocket";
        private HashMap<String, String> _moduleUrls = new HashMap<>();
        private String _baseUrl;

        public String websocketUrl;

        /**
         * Each key is read once while iterating, so a table with base_url, websocket and lobby
         * yields two fields and one module entry.
         */
        public static NrgsConfig build(Hashtable<String, Object> values) {
            NrgsConfig config = new NrgsConfig();
            ConfigReader httpHeaders = new ConfigReader(values);
            for (String key : values.keySet()) {
                if (key.equals(BASE_URL)) {
                    config._baseUrl = httpHeaders.getString2(BASE_URL, null);
                } else if (key.equals(WEBSOCKET)) {
                    config.websocketUrl = httpHeaders.getString2(WEBSOCKET, null);
                } else {
                    config._moduleUrls.put(key, httpHeaders.getString(key, null));
                }
            }
            return config;
        }

        public String getModuleUrl(String module) {
            if (_baseUrl == null)
                return null;
            String url = _moduleUrls.get(module);
            if (url == null)
                return null;
            if (!(url.startsWith("http://") || url.startsWith("https://"))) {
                String baseUrl = _baseUrl;
                boolean baseUrlEndsWithSlash = baseUrl.endsWith("/");
                boolean urlStartsWithSlash = url.startsWith("/");
                if (!(baseUrlEndsWithSlash || urlStartsWithSlash))
                    baseUrl += "/";
                url = baseUrl + url;
            }
            return url;
        }
    }

    /**
     * URLs read from the direct, cdn and websocket keys; a missing key leaves its field null.
     */
    public static class MobileCoreConfig {
        public static final String DIRECT = "direct";
        private static final String CDN = "cdn";
        private static final String WEBSOCKET = "websocket";

        public String directUrl, cdnUrl, websocketUrl;

        public static MobileCoreConfig build(Hashtable<String, Object> values) {
            MobileCoreConfig config = new MobileCoreConfig();
            ConfigReader httpHeaders = new ConfigReader(values);
            config.directUrl = httpHeaders.getString2(DIRECT, null);
            config.cdnUrl = httpHeaders.getString2(CDN, null);
            config.websocketUrl = httpHeaders.getString2(WEBSOCKET, null);
            return config;
        }
    }

    /**
     * Reads app_id and placement_lobby; missing keys give null.
     */
    public static class FyberConfig {
        private static final String PLACEMENT_LOBBY = "placement_lobby";
        private static final String APP_ID = "app_id";

        public String appId, placementLobby;

        public static FyberConfig build(Hashtable<String, Object> values) {
            FyberConfig config = new FyberConfig();
            ConfigReader httpHeaders = new ConfigReader(values);
            config.appId = httpHeaders.getString2(APP_ID, null);
            config.placementLobby = httpHeaders.getString2(PLACEMENT_LOBBY, null);
            return config;
        }
    }

    /**
     * key holds the table's app_id value.
     */
    public static class FacebookConfig {
        public String key;
        public String displayName;

        public static FacebookConfig build(Hashtable<String, Object> values) {
            ConfigReader httpHeaders = new ConfigReader(values);
            String appId = httpHeaders.getString2("app_id", null);
            String displayName = httpHeaders.getString2("display_name", null);
            return new FacebookConfig(appId, displayName);
        }

        public FacebookConfig(String key, String displayName) {
            this.key = key;
            this.displayName = displayName;
        }
    }

    /**
     * key holds the table's app_key value.
     */
    public static class XtremePushConfig {
        public String key;

        public static XtremePushConfig build(Hashtable<String, Object> values) {
            ConfigReader httpHeaders = new ConfigReader(values);
            String appKey = httpHeaders.getString2("app_key", null);
            return new XtremePushConfig(appKey);
        }

        public XtremePushConfig(String key) {
            this.key = key;
        }
    }

    /**
     * id holds the table's id value.
     */
    public static class GoogleAnalyticsConfig {
        public String id;

        public static GoogleAnalyticsConfig build(Hashtable<String, Object> values) {
            ConfigReader httpHeaders = new ConfigReader(values);
            String trackingId = httpHeaders.getString2("id", null);
            return new GoogleAnalyticsConfig(trackingId);
        }

        public GoogleAnalyticsConfig(String id) {
            this.id = id;
        }
    }

    /**
     * Adjust token, secret parts and event tokens; each missing key leaves its field null.
     */
    public static class AdjustConfig {
        public String token;
        public String secretId;
        public String info1;
        public String info2;
        public String info3;
        public String info4;

        public String eventPurchase;
        public String eventLargePurchase;

        public String eventFirstPurchase;
        public String eventSecondPurchase;
        public String eventThirdPurchase;

        public String eventLevel2;
        public String eventLevel10;
        public String eventLevel15;
        public String eventLevel40;
        public String eventLevel60;
        public String eventLevel90;

        public String eventFullRegistration;

        public String eventBonusDailyDay1;
        public String eventBonusDailyDay2;
        public String eventBonusDailyDay3;
        public String eventBonusDailyDay4;
        public String eventBonusDailyDay5;

        public String eventVipBronze;
        public String eventVipSilver;
        public String eventVipGold;
        public String eventVipRuby;
        public String eventVipDiamond;
        public String eventVipPlatinum;
        public String eventVipBlack;

        public static AdjustConfig build(Hashtable<String, Object> values) {
            ConfigReader httpHeaders = new ConfigReader(values);
            AdjustConfig config = new AdjustConfig();

            // Field names differ from keys here: info1 to info4 come from app_secret1 to
            // app_secret4, and eventLargePurchase below comes from event_spent_credits.
            config.token = httpHeaders.getString2("app_token", null);
            config.secretId = httpHeaders.getString2("app_secretID", null);
            config.info1 = httpHeaders.getString2("app_secret1", null);
            config.info2 = httpHeaders.getString2("app_secret2", null);
            config.info3 = httpHeaders.getString2("app_secret3", null);
            config.info4 = httpHeaders.getString2("app_secret4", null);
            config.eventPurchase = httpHeaders.getString2("event_purchase", null);

            config.eventFirstPurchase = httpHeaders.getString2("event_first_purchase", null);
            config.eventSecondPurchase = httpHeaders.getString2("event_second_purchase", null);
            config.eventThirdPurchase = httpHeaders.getString2("event_third_purchase", null);
            config.eventLargePurchase = httpHeaders.getString2("event_spent_credits", null);

            config.eventLevel2 = httpHeaders.getString2("event_level2", null);
            config.eventLevel10 = httpHeaders.getString2("event_level10", null);
            config.eventLevel15 = httpHeaders.getString2("event_level15", null);
            config.eventLevel40 = httpHeaders.getString2("event_level40", null);
            config.eventLevel60 = httpHeaders.getString2("event_level60", null);
            config.eventLevel90 = httpHeaders.getString2("event_level90", null);

            config.eventFullRegistration = httpHeaders.getString2("event_full_registration", null);

            config.eventBonusDailyDay1 = httpHeaders.getString2("event_bonus_daily_day1", null);
            config.eventBonusDailyDay2 = httpHeaders.getString2("event_bonus_daily_day2", null);
            config.eventBonusDailyDay3 = httpHeaders.getString2("event_bonus_daily_day3", null);
            config.eventBonusDailyDay4 = httpHeaders.getString2("event_bonus_daily_day4", null);
            config.eventBonusDailyDay5 = httpHeaders.getString2("event_bonus_daily_day5", null);

            config.eventVipBronze = httpHeaders.getString2("event_vip_level_up_bronze", null);
            config.eventVipSilver = httpHeaders.getString2("event_vip_level_up_silver", null);
            config.eventVipGold = httpHeaders.getString2("event_vip_level_up_gold", null);
            config.eventVipDiamond = httpHeaders.getString2("event_vip_level_up_diamond", null);
            config.eventVipPlatinum = httpHeaders.getString2("event_vip_level_up_platinum", null);
            config.eventVipRuby = httpHeaders.getString2("event_vip_level_up_ruby", null);
            config.eventVipBlack = httpHeaders.getString2("event_vip_level_up_black", null);

            return config;
        }
    }

    /**
     * Shared base for the builders; the private constructor lets only classes nested in
     * ApiConfigModel extend it. getErrorState returns null, so no builder reports an error.
     */
    static abstract class BaseConfigBuilder implements ModelBuilder {
        private BaseConfigBuilder() {
        }

        public ErrorStatus getErrorState() {
            return null;
        }
    }

    /**
     * Turns a raw table into BuildEnvironment to string, reading each environment under its
     * toString() name. A non-Hashtable source gives null. Environments with no string value are
     * left out, so the getters' fallback applies to them.
     */
    static class EnvironmentStringBuilder extends BaseConfigBuilder {
        @Override
        public Hashtable<BuildEnvironment, String> build(Object source) {
            if (!(source instanceof Hashtable))
                return null;
            Hashtable<BuildEnvironment, String> stringHashtable = new Hashtable<>();
            ConfigReader httpHeaders = new ConfigReader((Hashtable<String, Object>) source);
            for (BuildEnvironment env : BuildEnvironment.values()) {
                String value = httpHeaders.getString2(env.toString(), null);
                if (value != null)
                    stringHashtable.put(env, value);
            }
            return stringHashtable;
        }
    }

    /**
     * Same per-environment walk, but each environment's entry must be a nested table, which is
     * passed to the config class's static build(Hashtable) through reflection.
     */
    static class ConfigForEnvironmentBuilder<T> extends BaseConfigBuilder {
        private final Class<T> _class;

        public ConfigForEnvironmentBuilder(Class<T> configClass) {
            _class = configClass;
        }

        @Override
        public Hashtable<BuildEnvironment, T> build(Object source) {
            if (!(source instanceof Hashtable))
                return null;
            Hashtable<BuildEnvironment, T> stringHashtable = new Hashtable<>();
            ConfigReader httpHeaders = new ConfigReader((Hashtable<String, Object>) source);
            for (BuildEnvironment env : BuildEnvironment.values()) {
                Hashtable rawValue = httpHeaders.getHashtable(env.toString(), null);
                if (rawValue != null) {
                    try {
                        // invoke with a null target works only for a static method, and each
                        // nested config class here has one. A reflection failure is swallowed, and
                        // that environment is simply absent.
                        T builtConfig = (T) _class.getMethod("build", Hashtable.class).invoke(null, rawValue);
                        stringHashtable.put(env, builtConfig);
                    } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                    }
                }
            }
            return stringHashtable;
        }
    }

    /**
     * Builds a single config from the whole table through the same reflective build call; a
     * non-Hashtable source or any reflection failure returns null.
     */
    static class ConfigBuilder<T> extends BaseConfigBuilder {
        private final Class<T> _class;

        public ConfigBuilder(Class<T> configClass) {
            _class = configClass;
        }

        @Override
        public T build(Object source) {
            if (!(source instanceof Hashtable))
                return null;
            try {
                return (T) _class.getMethod("build", Hashtable.class).invoke(null, source);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
            return null;
        }
    }
}
