/*
 * Holds a keyed configuration model stored under "AppConfig". The constructor declares each
 * setting key with the class its value is read as. It then installs a deserializer whose builders
 * turn raw values into StoreInfo, AppType and integer lists, and it seeds defaults. The accessors
 * read through the inherited get, mostly passing a fallback inline, and map text labels onto the
 * nested FeatureState, VideoAdProvider and AppType enums and onto TransportType. Some readers
 * combine several settings: race support depends on four visibility flags, fetch delays are drawn
 * between a min and max pair, and comma-separated lists are parsed once and stored back. Setters
 * write through a beginTransaction, put, commit chain.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Keeps no instance fields of its own; all values go through the inherited add, addPersistent,
 * set, get, setDeserializer and beginTransaction.
 */
public class AppConfig extends DataModel {

    /**
     * Passed to the DataModel constructor as this model's name; public so other code can name the
     * same model.
     */
    public static final String MODEL_KEY = "AppConfig";
    /**
     * Protected, like MOBILE_CORE_SIGNALR_CONNECTION_TYPE, so subclasses and code in this package
     * can use the key name; most other keys are private.
     */
    protected static final String VIDEO_ADS_PROVIDER = "video_ad_provider";
    private static final String ACTIVE_SALE_THRESHOLD = "active_sale_threshold";
    /**
     * These six names are never registered with add; they are field names read from the Hashtable
     * that the STORE_INFO builder receives.
     */
    private static final String PACKAGE_NAME = "package_name";
    private static final String IOS_BUNDLE_ID = "ios_bundle_id";
    private static final String IOS_STORE_ID = "ios_store_id";
    private static final String FIREBASE_LINK_ID = "firebase_link_id";
    private static final String BOOSTER_PREFIX = "iap_booster_prefix";
    private static final String COIN_PREFIX = "iap_coin_prefix";
    private static final String BRANCH_LINK_MODIFIER = "branch_link";
    private static final String FAVORITE_SUPPORT = "favorite_support";
    private static final String CHALLENGES_SUPPORTED = "challenges_supported";
    private static final String ROOMS_SUPPORTED = "rooms_supported";
    private static final String CHALLENGES_MIN_FETCH_DELAY_IN_MS = "challenges_min_fetch_delay_in_ms";
    private static final String CHALLENGES_MAX_FETCH_DELAY_IN_MS = "challenges_max_fetch_delay_in_ms";
    private static final String RACES_MIN_FETCH_DELAY_IN_MS = "races_min_fetch_delay_in_ms";
    private static final String RACES_MAX_FETCH_DELAY_IN_MS = "races_max_fetch_delay_in_ms";
    private static final String RACE_DAILY_VISIBLE = "race_daily_visible";
    private static final String RACE_FLASH_VISIBLE = "race_flash_visible";
    private static final String RACE_WEEKLY_VISIBLE = "race_weekly_visible";
    private static final String RACE_SPECIAL_VISIBLE = "race_special_visible";

    private static final String REGISTRATION_BONUS_VALUE = "registration_bonus_value";
    private static final String ANONYMOUS_REGISTRATION_BONUS_VALUE = "anonymous_registration_bonus_value";
    private static final String GUEST_UPGRADE_BONUS_VALUE = "guest_upgrade_bonus_value";
    private static final String MARKEN_APP_GAMES = "marken_app_games";
    private static final String BIG_WIN_FACTOR = "big_win_factor";
    private static final String MEGA_WIN_FACTOR = "mega_win_factor";
    private static final String MIN_VERSION_REQUIRED = "min_version_required";
    private static final String MAX_VERSION_AVAILABLE = "max_version_available";
    private static final String NEXT_LEVEL_BONUS_MAX = "next_level_bonus_max";
    private static final String VIP_SUPPORT = "vip_support";
    private static final String ASSET_URL = "asset_url";
    private static final String ASSET_URL_GAME_CLIENTS = "asset_url_game_clients";
    private static final String MAINTENANCE_MODE = "maintenance_mode";
    private static final String FREESPINS_SUPPORTED = "freespins_supported";
    private static final String RACES_SUPPORTED = "races_supported";
    private static final String STORE_INFO = "store_info";
    private static final String APP_TYPE = "app_type";
    private static final String HIGH_ROLLER_MINIMUM_BALANCE = "high_roller_minimum_balance";
    private static final String LEADERBOARDS_POLL_INTERVAL = "leaderboards_poll_interval";
    private static final String LEADERBOARDS_MAX_RANK_TO_FETCH_BONUS = "leaderboards_max_rank_to_fetch_bonus";
    private static final String VIDEO_ADS_SUPPORTED = "unity_video_supported";
    protected static final String MOBILE_CORE_SIGNALR_CONNECTION_TYPE = "mobile_core_signalr_connection_type";
    private static final String UNITY_ADS_SERVERID_FORMAT = "unity_ads_serverid_format";

    private static final String MOBILECORE_WEBSOCKET_SUPPORTED = "mobilecore_websocket_supported";
    private static final String MOBILECORE_WEBSOCKET_ALWAYSON = "mobilecore_websocket_alwayson";
    private static final String MOBILECORE_RACES_VIACDN = "mobilecore_races_viacdn";

    private static final String BOOSTERS_SUPPORTED = "boosters_supported";
    private static final String NOTIFICATION_REMINDER_TIMED_BONUS_CLAIMS = "notification_reminder_timed_bonus_claims";
    /**
     * Each _DESERIALIZED key holds the List<Integer> that getCachedIntList parses from the
     * matching comma-separated string key and writes back.
     */
    private static final String NOTIFICATION_REMINDER_TIMED_BONUS_CLAIMS_DESERIALIZED = "notification_reminder_timed_bonus_claims_deserialized";
    private static final String NOTIFICATION_REMINDER_SHOP_BONUS_CLAIMS = "notification_reminder_shop_bonus_claims";
    private static final String NOTIFICATION_REMINDER_SHOP_BONUS_CLAIMS_DESERIALIZED = "notification_reminder_shop_bonus_claims_deserialized";

    private static final String UPGRADE_ACCOUNT_REMINDER_LEVELS = "upgrade_account_reminder_levels";
    private static final String UPGRADE_ACCOUNT_REMINDER_LEVELS_DESERIALIZED = "upgrade_account_reminder_levels_deserialized";

    private static final String UPCOMING_RACES_DISPLAYED_LOW = "upcoming_races_displayed_low";
    private static final String UPCOMING_RACES_DISPLAYED_DEFAULT = "upcoming_races_displayed_default";
    private static final String EXPIRED_RACES_DISPLAYED_LOW = "expired_races_displayed_low";
    private static final String EXPIRED_RACES_DISPLAYED_DEFAULT = "expired_races_displayed_default";

    private static final String CURRENTLY_ACTIVE_THEME = "active_theme";
    private static final String DYNAMIC_THEMES_BASE_URL = "theme_base_url";
    private static final String DYNAMIC_THEMES_IDENTIFIER = "dynamic_themes";
    private static final String DYNAMIC_THEME_CONFIG_KEY = "dynamic_theme_config_key";
    private static final String DYNAMIC_THEME_PLATFORM = "dynamic_theme_platform_folder";
    private static final String SOCIAL_PROMOTIONS = "social_promotions";

    private static final String ENABLE_MAXBET_FORWARD_TO_GAME_CLIENT = "enable_maxbet_forward_to_game_client";

    private static final String APP_VERSION_CHECKED = "appVersionChecked";

    private static final String ICON_DOWNLOAD_CONFIRMATION_DIALOG = "icon_download_confirmation_dialog";
    private static final String GAME_DOWNLOAD_CONFIRMATION_DIALOG = "game_download_confirmation_dialog";

    private static final String WEBVIEW_HTML_TEMPLATE_PHONE = "webview_html_template_phone";
    private static final String WEBVIEW_HTML_TEMPLATE_TABLET = "webview_html_template_tablet";

    private static final String PROMO_APP_PKG_NAME = "promo_app_package_name";
    private static final String PROMO_APP_STORE_ID = "promo_app_store_id";

    private static final String INGAME_TRACKING = "ingame_tracking";
    private static final String CHAT_BUTTON_VISIBLE = "chat_button_visible";

    private static final String API_CACHE_SUPPORTED = "api_cache_supported";

    private static final String RATE_THE_APP_MILESTONE_THRESHOLD = "rate_the_app_milestone_threshold";
    private static final String RATE_THE_APP_LATER_DURATION_IN_MINUTES = "rate_the_app_later_duration_in_minutes";

    private static final String RATE_THE_APP_TRIGGERS_ENABLED = "rate_the_app_triggers_enabled";

    private static final String RATE_THE_APP_GAME_SESSION_WIN_FACTOR = "rate_the_app_game_session_win_factor";

    private static final String RATE_THE_APP_GAME_STARTS_THRESHOLD = "rate_the_app_game_starts_threshold";

    private static final String CONSENT_START = "consent_start";
    private static final String CONSENT_PURCHASE = "consent_purchase";
    private static final String CONSENT_CHALLENGE = "consent_challenge";
    private static final String CONSENT_LEADERBOARD = "consent_leaderboard";

    /**
     * Public so callers can name these three keys directly; each also has a getter and a setter
     * further down.
     */
    public static final String SHOW_GAME_IN_MAIN_ACTIVITY = "show_game_in_main_activity";

    public static final String SHOW_REGISTER_BUTTON = "show_register_button";

    public static final String LEVELUP_BONUS_GROUP = "levelup_bonus_group";

    /**
     * Registers each key with the class its getter expects; the Integer, Long, Boolean, Double and
     * List types here match the casts and fallbacks used below.
     */
    public AppConfig(StateStorage ds) {
        super(MODEL_KEY, ds);

        add(ASSET_URL, String.class);
        add(ASSET_URL_GAME_CLIENTS, String.class);
        add(BIG_WIN_FACTOR, Integer.class);
        add(MEGA_WIN_FACTOR, Integer.class);
        add(MIN_VERSION_REQUIRED, Integer.class);
        add(MAX_VERSION_AVAILABLE, Integer.class);
        add(NEXT_LEVEL_BONUS_MAX, Integer.class);
        add(MAINTENANCE_MODE, Integer.class);
        add(FAVORITE_SUPPORT, Boolean.class);
        add(VIP_SUPPORT, Boolean.class);
        add(REGISTRATION_BONUS_VALUE, Long.class);
        add(ANONYMOUS_REGISTRATION_BONUS_VALUE, Long.class);
        add(GUEST_UPGRADE_BONUS_VALUE, Long.class);
        add(RACES_SUPPORTED, String.class);
        add(LEADERBOARDS_POLL_INTERVAL, Integer.class);
        add(LEADERBOARDS_MAX_RANK_TO_FETCH_BONUS, Integer.class);
        add(FREESPINS_SUPPORTED, Boolean.class);
        add(MOBILECORE_WEBSOCKET_SUPPORTED, String.class);
        add(CHALLENGES_SUPPORTED, String.class);
        add(VIDEO_ADS_SUPPORTED, String.class);
        add(VIDEO_ADS_PROVIDER, String.class);
        add(MOBILE_CORE_SIGNALR_CONNECTION_TYPE, String.class);
        add(UNITY_ADS_SERVERID_FORMAT, String.class);
        add(CHALLENGES_MIN_FETCH_DELAY_IN_MS, Integer.class);
        add(CHALLENGES_MAX_FETCH_DELAY_IN_MS, Integer.class);
        add(RACES_MIN_FETCH_DELAY_IN_MS, Integer.class);
        add(RACES_MAX_FETCH_DELAY_IN_MS, Integer.class);
        add(RACE_DAILY_VISIBLE, Boolean.class);
        add(RACE_FLASH_VISIBLE, Boolean.class);
        add(RACE_WEEKLY_VISIBLE, Boolean.class);
        add(RACE_SPECIAL_VISIBLE, Boolean.class);

        add(UPCOMING_RACES_DISPLAYED_LOW, Integer.class);
        add(EXPIRED_RACES_DISPLAYED_LOW, Integer.class);
        add(UPCOMING_RACES_DISPLAYED_DEFAULT, Integer.class);
        add(EXPIRED_RACES_DISPLAYED_DEFAULT, Integer.class);

        add(CHAT_BUTTON_VISIBLE, Boolean.class);

        add(API_CACHE_SUPPORTED, String.class);
        add(BOOSTERS_SUPPORTED, String.class);
        add(UPGRADE_ACCOUNT_REMINDER_LEVELS, String.class);
        // The parsed-list companion keys are registered as raw List and hold the List<Integer>
        // built by getCachedIntList.
        add(UPGRADE_ACCOUNT_REMINDER_LEVELS_DESERIALIZED, List.class);

        add(NOTIFICATION_REMINDER_TIMED_BONUS_CLAIMS, String.class);
        add(NOTIFICATION_REMINDER_TIMED_BONUS_CLAIMS_DESERIALIZED, List.class);
        add(NOTIFICATION_REMINDER_SHOP_BONUS_CLAIMS, String.class);
        add(NOTIFICATION_REMINDER_SHOP_BONUS_CLAIMS_DESERIALIZED, List.class);

        add(MOBILECORE_WEBSOCKET_ALWAYSON, Boolean.class);
        add(MOBILECORE_RACES_VIACDN, Boolean.class);

        add(SHOW_GAME_IN_MAIN_ACTIVITY, Boolean.class);
        add(LEVELUP_BONUS_GROUP, String.class);
        add(SHOW_REGISTER_BUTTON, Boolean.class);

        add(RATE_THE_APP_LATER_DURATION_IN_MINUTES, Long.class);
        add(RATE_THE_APP_TRIGGERS_ENABLED, String.class);

        add(RATE_THE_APP_MILESTONE_THRESHOLD, Integer.class);
        add(RATE_THE_APP_GAME_SESSION_WIN_FACTOR, Double.class);
        add(RATE_THE_APP_GAME_STARTS_THRESHOLD, Integer.class);
        add(HIGH_ROLLER_MINIMUM_BALANCE, Long.class);

        add(ROOMS_SUPPORTED, Boolean.class);
        // Values for STORE_INFO, APP_TYPE and MARKEN_APP_GAMES come from the builders installed
        // further down, not from plain values.
        add(STORE_INFO, StoreInfo.class);
        add(APP_TYPE, AppType.class);
        add(MARKEN_APP_GAMES, List.class);

        // Only this key and APP_VERSION_CHECKED use addPersistent instead of add; setActiveTheme
        // and setAppVersionChecked write to them.
        addPersistent(CURRENTLY_ACTIVE_THEME, String.class);
        add(DYNAMIC_THEMES_IDENTIFIER, String.class);
        add(DYNAMIC_THEMES_BASE_URL, String.class);
        add(DYNAMIC_THEME_CONFIG_KEY, String.class);
        add(DYNAMIC_THEME_PLATFORM, String.class);
        add(SOCIAL_PROMOTIONS, String.class);
        add(ACTIVE_SALE_THRESHOLD, Integer.class);

        add(BRANCH_LINK_MODIFIER, String.class);
        add(ENABLE_MAXBET_FORWARD_TO_GAME_CLIENT, Boolean.class);
        addPersistent(APP_VERSION_CHECKED, Integer.class);

        add(WEBVIEW_HTML_TEMPLATE_PHONE, String.class);
        add(WEBVIEW_HTML_TEMPLATE_TABLET, String.class);

        add(PROMO_APP_PKG_NAME, String.class);
        add(PROMO_APP_STORE_ID, String.class);

        add(INGAME_TRACKING, Boolean.class);

        add(CONSENT_START, Integer.class);
        add(CONSENT_PURCHASE, Integer.class);
        add(CONSENT_LEADERBOARD, Integer.class);
        add(CONSENT_CHALLENGE, Integer.class);

        add(ICON_DOWNLOAD_CONFIRMATION_DIALOG, Boolean.class);
        add(GAME_DOWNLOAD_CONFIRMATION_DIALOG, Boolean.class);

        // Each builder is registered under a setting key and converts a raw incoming value for
        // that key; input of an unexpected type yields null.
        DefaultDeserializer des = new DefaultDeserializer();
        // Only a Hashtable produces a StoreInfo, from six fields read by name; any other input
        // returns null. A missing field leaves that StoreInfo field null, and a field that is
        // present but not a String fails the cast with ClassCastException.
        des.addBuilder(STORE_INFO, new ValueBuilder() {
            @Override
            public Object build(Object incoming) {
                StoreInfo storeInfo = null;
                if (incoming instanceof Hashtable) {
                    Hashtable values = (Hashtable) incoming;
                    storeInfo = new StoreInfo((String) values.get(PACKAGE_NAME),
                            (String) values.get(IOS_BUNDLE_ID),
                            (String) values.get(IOS_STORE_ID),
                            (String) values.get(FIREBASE_LINK_ID),
                            (String) values.get(COIN_PREFIX),
                            (String) values.get(BOOSTER_PREFIX));
                }
                return storeInfo;
            }
        });
        // Accepts only a String and resolves it through AppType.fromLabel, so "ma" gives MARKENAPP
        // while "MarkenApp" or non-String input gives null.
        des.addBuilder(APP_TYPE, new ValueBuilder() {
            @Override
            public Object build(Object incoming) {
                AppType aType = null;
                if (incoming instanceof String) {
                    aType = AppType.fromLabel((String) incoming);
                }
                return aType;
            }
        });

        // Expects a Vector of Double and truncates each element with intValue: elements 12.0 and
        // 7.9 become 12 and 7. Non-Vector input returns null; an element that is not a Double
        // throws ClassCastException.
        des.addBuilder(MARKEN_APP_GAMES, new ValueBuilder() {
            @Override
            public Object build(Object incoming) {
                List<Integer> ids = null;
                if (incoming instanceof Vector) {
                    Vector<Object> idsIn = (Vector) incoming;
                    ids = new ArrayList<Integer>();
                    for (int i = 0; i < idsIn.size(); i++) {
                        ids.add(((Double) idsIn.get(i)).intValue());
                    }
                }
                return ids;
            }
        });
        // Installs the builders, then seeds values for keys whose getters cast and unbox without a
        // fallback, such as the win factors, version bounds, bonus values and race display counts;
        // unboxing a null there would throw NullPointerException.
        setDeserializer(des);
        set(BIG_WIN_FACTOR, 1);
        set(MEGA_WIN_FACTOR, 2);
        set(MIN_VERSION_REQUIRED, 0);
        set(MAX_VERSION_AVAILABLE, 0);
        set(NEXT_LEVEL_BONUS_MAX, 0);
        set(MAINTENANCE_MODE, 0);
        set(REGISTRATION_BONUS_VALUE, 30000);
        set(ANONYMOUS_REGISTRATION_BONUS_VALUE, 10000);
        set(GUEST_UPGRADE_BONUS_VALUE, 8000);
        set(DYNAMIC_THEMES_BASE_URL, "illegal url");
        set(DYNAMIC_THEME_CONFIG_KEY, null);

        set(UPCOMING_RACES_DISPLAYED_LOW, 1);
        set(EXPIRED_RACES_DISPLAYED_LOW, 2);
        set(UPCOMING_RACES_DISPLAYED_DEFAULT, 4);
        set(EXPIRED_RACES_DISPLAYED_DEFAULT, 4);
    }

    /**
     * Returns the text after the last dot of the store package name: "com.example.slots" gives
     * "slots". With no dot, lastIndexOf returns -1, so the whole name comes back; a trailing dot
     * yields "". Returns null when there is no StoreInfo or no package name.
     */
    public String getLastPackageSegment() {
        String result = null;
        final AppConfig.StoreInfo storeInfo = getStoreInfo();
        if (storeInfo != null && storeInfo.packageName != null) {
            String packageName = storeInfo.packageName;
            result = packageName.substring(packageName.lastIndexOf(".") + 1);
        }
        return result;
    }

    /**
     * Needs an asset URL of at least two characters, so null, "" and any single character fail,
     * and a non-null AppType.
     */
    public boolean isReady() {
        String assetUrl = this.getAssetUrl();
        AppType appType = this.getAppType();
        return assetUrl != null && assetUrl.length() > 1 && appType != null;
    }

    public String getAssetUrl() {
        return (String) get(ASSET_URL);
    }

    public String getAssetUrlGameClients() {
        return (String) get(ASSET_URL_GAME_CLIENTS);
    }

    /**
     * This getter and the other plain casting getters below rely on the constructor's seeded
     * values, since a null would fail when unboxed to int or long.
     */
    public int getBigWinFactor() {
        return (Integer) get(BIG_WIN_FACTOR);
    }

    public int getMegaWinFactor() {
        return (Integer) get(MEGA_WIN_FACTOR);
    }

    public int getMinVersionRequired() {
        return (Integer) get(MIN_VERSION_REQUIRED);
    }

    public int getMaxVersionAvailable() {
        return (Integer) get(MAX_VERSION_AVAILABLE);
    }

    /**
     * The constructor seeds 1 upcoming and 2 expired for the Low pair, and 4 each for the Default
     * pair.
     */
    public int getUpcomingRacesDisplayedLow() {
        return (Integer) get(UPCOMING_RACES_DISPLAYED_LOW);
    }

    public int getExpiredRacesDisplayedLow() {
        return (Integer) get(EXPIRED_RACES_DISPLAYED_LOW);
    }

    public int getUpcomingRacesDisplayedDefault() {
        return (Integer) get(UPCOMING_RACES_DISPLAYED_DEFAULT);
    }

    public int getExpiredRacesDisplayedDefault() {
        return (Integer) get(EXPIRED_RACES_DISPLAYED_DEFAULT);
    }

    public int getMaintenanceMode() {
        return (Integer) get(MAINTENANCE_MODE);
    }

    public int getNextLevelBonusMax() {
        return (Integer) get(NEXT_LEVEL_BONUS_MAX);
    }

    public boolean isVipSupport() {
        return get(VIP_SUPPORT, false);
    }

    /**
     * Seeded in the constructor to 30000; the anonymous variant is seeded to 10000 and the guest
     * upgrade bonus to 8000.
     */
    public long getRegistrationBonusValue() {
        return (Long) get(REGISTRATION_BONUS_VALUE);
    }

    public long getAnonymousRegistrationBonusValue() {
        return (Long) get(ANONYMOUS_REGISTRATION_BONUS_VALUE);
    }

    /**
     * May return null: null is the fallback passed, and the builder returns null for non-Hashtable
     * input; getLastPackageSegment checks for this.
     */
    public AppConfig.StoreInfo getStoreInfo() {
        return get(STORE_INFO, null);
    }

    /**
     * GTA is passed as the fallback, but isReady still checks for null, which AppType.fromLabel
     * returns for an unknown label.
     */
    public AppType getAppType() {
        return get(APP_TYPE, AppType.GTA);
    }

    /**
     * A new empty ArrayList is created for the fallback on each call.
     */
    public List<Integer> getMarkenAppGames() {
        return get(MARKEN_APP_GAMES, new ArrayList<Integer>());
    }

    /**
     * Writes the href under the persistent active_theme key in one committed transaction.
     */
    public void setActiveTheme(String href) {
        beginTransaction().put(CURRENTLY_ACTIVE_THEME, href).commit();
    }

    public String getDynamicThemes() {
        return (String) get(DYNAMIC_THEMES_IDENTIFIER);
    }

    public String getThemeBaseUrl() {
        return (String) get(DYNAMIC_THEMES_BASE_URL);
    }

    public String getDynamicThemeConfigKey() {
        return get(DYNAMIC_THEME_CONFIG_KEY, null);
    }

    public String getDynamicThemePlatformFolder() {
        return get(DYNAMIC_THEME_PLATFORM, null);
    }

    public String getSocialPromotions() {
        return get(SOCIAL_PROMOTIONS, null);
    }

    /**
     * Passes 0 as the fallback; setAppVersionChecked writes the same persistent key.
     */
    public int getAppVersionChecked() {
        return get(APP_VERSION_CHECKED, 0);
    }

    public void setAppVersionChecked(int value) {
        beginTransaction().put(APP_VERSION_CHECKED, value).commit();
    }

    public boolean isEnableMaxbetForwardToGameClient() {
        return get(ENABLE_MAXBET_FORWARD_TO_GAME_CLIENT, true);
    }

    /**
     * The fallback 20000000 is passed as an int literal to a getter that returns long.
     */
    public long getHighRollerMinimumBalance() {
        return get(HIGH_ROLLER_MINIMUM_BALANCE, 20000000);
    }

    /**
     * Returns the key name itself, not the stored theme value.
     */
    public String getActiveThemeKey() {
        return CURRENTLY_ACTIVE_THEME;
    }

    public boolean isFreespinsSupported() {
        return get(FREESPINS_SUPPORTED, true);
    }

    /**
     * Visibility overrides the support flag: with all four race categories hidden, the result is
     * TEMPORARY_OFF even if races_supported is "on". Otherwise the label is parsed
     * case-insensitively with "off" as the fallback; an unknown label gives null.
     */
    public FeatureState getRacesSupported() {
        if(!isAnyRaceVisible())
            return FeatureState.TEMPORARY_OFF;
        return FeatureState.fromLabel(get(RACES_SUPPORTED, FeatureState.OFF.getLabel()));
    }

    /**
     * Draws a delay in ms between the races min and max settings through getRandomDelay.
     */
    public int getRacesFetchDelay() {
        return getRandomDelay(RACES_MIN_FETCH_DELAY_IN_MS, RACES_MAX_FETCH_DELAY_IN_MS);
    }

    /**
     * Boosters and challenges pass "off" as the fallback; as with every FeatureState read, an
     * unrecognised label gives null rather than a state.
     */
    public FeatureState getBoostersSupported() {
        return FeatureState.fromLabel(get(BOOSTERS_SUPPORTED, FeatureState.OFF.getLabel()));
    }

    public FeatureState getChallengesSupported() {
        return FeatureState.fromLabel(get(CHALLENGES_SUPPORTED, FeatureState.OFF.getLabel()));
    }

    /** Callers' names for the races and challenges support states. */
    public FeatureState getRacesState() {
        return getRacesSupported();
    }

    public FeatureState getChallengesState() {
        return getChallengesSupported();
    }

    public int getChallengesFetchDelay() {
        return getRandomDelay(CHALLENGES_MIN_FETCH_DELAY_IN_MS, CHALLENGES_MAX_FETCH_DELAY_IN_MS);
    }

    /**
     * Fallbacks are 5000 and 10000 ms. Reversed settings are swapped, so min 9000 and max 3000 act
     * as 3000 and 9000, and equal values return that value. Otherwise the result is min plus
     * RandomUtil.nextIntBelow(max - min); with the fallbacks, that is 5000 plus
     * nextIntBelow(5000). The abs calls turn an int overflow of the difference or the sum back to
     * positive, except at Integer.MIN_VALUE.
     */
    private int getRandomDelay(String minId, String maxId) {
        int minValue = get(minId, 5000);
        int maxValue = get(maxId, 10000);
        int min = Math.min(minValue, maxValue);
        int max = Math.max(minValue, maxValue);
        if (min == max) {
            return min;
        }
        return Math.abs(min + RandomUtil.nextIntBelow(Math.abs(max - min)));
    }

    /**
     * Passes "off" as the fallback; VideoAdProvider.fromLabel maps null or unknown labels to OFF,
     * never to null.
     */
    public VideoAdProvider getVideoAdProvider() {
        return VideoAdProvider.fromLabel(get(VIDEO_ADS_PROVIDER, VideoAdProvider.OFF.getLabel()));
    }

    public boolean isRaceDailyVisible(){
        return get(RACE_DAILY_VISIBLE, true);
    }

    public boolean isRaceFlashVisible() {
        return get(RACE_FLASH_VISIBLE, true);
    }

    public boolean isRaceSpecialVisible() {
        return get(RACE_SPECIAL_VISIBLE, true);
    }

    public boolean isRaceWeeklyVisible() {
        return get(RACE_WEEKLY_VISIBLE, true);
    }

    /**
     * Each of the four flags is read with fallback true; getRacesSupported returns TEMPORARY_OFF
     * when this is false.
     */
    public boolean isAnyRaceVisible() {
        return isRaceDailyVisible() || isRaceFlashVisible() || isRaceSpecialVisible() || isRaceWeeklyVisible();
    }

    public boolean isChatButtonVisible(){
        return get(CHAT_BUTTON_VISIBLE, true);
    }

    /** Callers' name for {@link #getAppType()}. */
    public AppType getSettingsState() {
        return getAppType();
    }

    /** Callers' name for {@link #isChatButtonVisible()}. */
    public boolean isSupportChatEnabled() {
        return isChatButtonVisible();
    }

    /**
     * Parses upgrade_account_reminder_levels and caches the list under its _DESERIALIZED key.
     */
    public List<Integer> getUpgradeAccountReminderLevels() {
        return getCachedIntList(UPGRADE_ACCOUNT_REMINDER_LEVELS_DESERIALIZED, UPGRADE_ACCOUNT_REMINDER_LEVELS);
    }

    /**
     * Here key names the entry holding the parsed list, and deserializeKey names the entry holding
     * the comma-separated text. A non-null cached list is returned as is. Otherwise each piece is
     * parsed and unparsable pieces are dropped: "3, 5,x,7" splits into "3", " 5", "x", "7", and
     * parseInt rejects " 5" and "x", giving [3, 7]. A null source yields an empty list, which is
     * cached as well, so it is not reparsed.
     */
    private List<Integer> getCachedIntList(String key, String deserializeKey) {
        List<Integer> cachedIntlist = (List<Integer>) get(key, null);
        if (cachedIntlist != null) {
            return cachedIntlist;
        }
        String serialized = (String) get(deserializeKey, null);
        List<Integer> ids = new ArrayList<Integer>();
        if (serialized != null) {
            String pieces[] = serialized.split(",");
            for (int i = 0; i < pieces.length; i++) {
                try {
                    // parseInt accepts a leading minus sign but no spaces, so "-2" is kept and "
                    // 2" is dropped.
                    ids.add(Integer.parseInt(pieces[i]));
                } catch (NumberFormatException nfe) {
                    // ignore
                }
            }
        }
        // not cached
        beginTransaction().put(key, ids).commit();
        return ids;
    }

    public List<Integer> getNotificationReminderTimedBonusClaims() {
        return getCachedIntList(NOTIFICATION_REMINDER_TIMED_BONUS_CLAIMS_DESERIALIZED, NOTIFICATION_REMINDER_TIMED_BONUS_CLAIMS);
    }

    public List<Integer> getNotificationReminderShopBonusClaims() {
        return getCachedIntList(NOTIFICATION_REMINDER_SHOP_BONUS_CLAIMS_DESERIALIZED, NOTIFICATION_REMINDER_SHOP_BONUS_CLAIMS);
    }

    /**
     * API cache and websocket support pass "on" as the fallback, unlike boosters, challenges and
     * races, which pass "off".
     */
    public FeatureState getApiCacheSupported() {
        return FeatureState.fromLabel(get(API_CACHE_SUPPORTED, FeatureState.ON.getLabel()));
    }

    public FeatureState getMobilecoreWebsocketSupported() {
        return FeatureState.fromLabel(get(MOBILECORE_WEBSOCKET_SUPPORTED, FeatureState.ON.getLabel()));
    }

    public boolean isMobilecoreWebsocketAlwayson() {
        return get(MOBILECORE_WEBSOCKET_ALWAYSON, false);
    }

    public boolean isMobilecoreRacesViacdn() {
        return get(MOBILECORE_RACES_VIACDN, true);
    }

    public boolean isRoomsSupported() {
        return get(ROOMS_SUPPORTED, true);
    }

    public int getActiveSaleThreshold() {
        return get(ACTIVE_SALE_THRESHOLD, Integer.MAX_VALUE);
    }

    /**
     * Holder for six public, mutable string fields filled by the STORE_INFO builder; any of them
     * may be null.
     */
    public static class StoreInfo {

        public String packageName;
        public String iosBundleId;
        public String iosStoreId;
        public String firebaseLinkId;
        public String iapCoinPrefix;
        public String iapBoosterPrefix;

        public StoreInfo(String packageName, String iosBundleId, String iosStoreId, String firebaseLinkId, String iapCoinPrefix, String iapBoosterPrefix) {
            this.packageName = packageName;
            this.iosBundleId = iosBundleId;
            this.iosStoreId = iosStoreId;
            this.firebaseLinkId = firebaseLinkId;
            this.iapCoinPrefix = iapCoinPrefix;
            this.iapBoosterPrefix = iapBoosterPrefix;
        }
    }

    public enum FeatureState {
        OFF("off"), TEMPORARY_OFF("temporary_off"), ON("on");

        private final String label;

        private FeatureState(String featureState) {
            this.label = featureState;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Matches labels case-insensitively, so "ON" and "Temporary_Off" resolve. Null or an
         * unknown label returns null rather than a default, unlike VideoAdProvider.fromLabel.
         */
        public static FeatureState fromLabel(String label) {
            FeatureState state = null;
            if (label != null) {
                for (FeatureState state2 : FeatureState.values()) {
                    if (label.equalsIgnoreCase(state2.getLabel())) {
                        state = state2;
                        break;
                    }
                }
            }
            return state;
        }
    }

    public enum VideoAdProvider {
        OFF("off"),
        UNITY("unity"),
        FYBER("fyber");

        private final String label;

        private VideoAdProvider(String label) {
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        /**
         * Starts at OFF and replaces it only on a case-insensitive match, so "Unity" gives UNITY
         * and "xyz" gives OFF.
         */
        public static VideoAdProvider fromLabel(String label) {
            VideoAdProvider state = VideoAdProvider.OFF;
            if (label != null) {
                for (VideoAdProvider provider : VideoAdProvider.values()) {
                    if (!label.equalsIgnoreCase(provider.getLabel()))
                        continue;
                    state = provider;
                    break;
                }
            }
            return state;
        }
    }

    /**
     * The label for MARKENAPP is "MA", not its constant name, and toString returns the label, so
     * converting an AppType to a string gives "GTA", "SGA" or "MA".
     */
    public enum AppType {
        GTA("GTA"), SGA("SGA"), MARKENAPP("MA");

        private String label;

        private AppType(String text) {
            this.label = text;
        }

        @Override
        public String toString() {
            return this.label;
        }

        /**
         * Compares against toString, so it takes labels, not constant names: "ma" gives MARKENAPP,
         * but "MARKENAPP" gives null.
         */
        public static AppType fromLabel(String label) {
            AppType type = null;
            if (label != null) {
                for (AppType aType : values()) {
                    if (label.equalsIgnoreCase(aType.toString())) {
                        type = aType;
                        break;
                    }
                }
            }
            return type;
        }
    }

    /**
     * The private constructor means only classes nested in AppConfig, such as the anonymous
     * builders in the constructor, can extend it; their build method overrides one from
     * ModelBuilder.
     */
    abstract static class ValueBuilder implements ModelBuilder {
        private ValueBuilder() {
        }
    }

    /**
     * Uses the phone template only for DeviceClass.PHONE; any other class, including null, uses
     * the tablet template. The template goes through lookup.lookupInContext; with a null lookup or
     * no stored template, the literal "[TEXT]" is returned.
     */
    public String getWebviewHtml(final DeviceInfo.DeviceClass deviceClass, final StringLookup lookup) {
        if (lookup != null) {
            final String text = (String)get(DeviceInfo.DeviceClass.PHONE.equals((Object)deviceClass) ? AppConfig.WEBVIEW_HTML_TEMPLATE_PHONE : AppConfig.WEBVIEW_HTML_TEMPLATE_TABLET, (Object)null);
            if (text != null) {
                return lookup.lookupInContext(text);
            }
        }
        return "[TEXT]";
    }

    public String getPromoAppPackageName() {
        return (String)get(AppConfig.PROMO_APP_PKG_NAME);
    }

    public String getPromoAppStoreId() {
        return (String)get(AppConfig.PROMO_APP_STORE_ID);
    }

    public boolean isShowGameInMainActivity() {
        return get(SHOW_GAME_IN_MAIN_ACTIVITY, false);
    }

    public boolean isShowRegisterButton() {
        return get(SHOW_REGISTER_BUTTON, false);
    }

    /**
     * Passes "a" as the fallback group.
     */
    public String getLevelupBonusGroup() {
        return get(LEVELUP_BONUS_GROUP, "a");
    }

    /**
     * Each of these three setters commits a single-key transaction on one of the public keys
     * declared above.
     */
    public void setShowGameInMainActivity(boolean showGameInMainActivity) {
        beginTransaction().put(SHOW_GAME_IN_MAIN_ACTIVITY, showGameInMainActivity).commit();
    }

    public void setShowRegisterButton(boolean showRegisterButton) {
        beginTransaction().put(SHOW_REGISTER_BUTTON, showRegisterButton).commit();
    }

    public void setLevelupBonusGroup(String levelupBonusGroup) {
        beginTransaction().put(LEVELUP_BONUS_GROUP, levelupBonusGroup).commit();
    }

    public boolean isIngameTracking() {
        return get(INGAME_TRACKING, false);
    }

    /**
     * All four consent settings pass 1 as the fallback.
     */
    public int getConsentStart() {
        return get(CONSENT_START, 1);
    }

    public int getConsentPurchase() {
        return get(CONSENT_PURCHASE, 1);
    }

    public int getConsentChallenge() {
        return get(CONSENT_CHALLENGE, 1);
    }

    public int getConsentLeaderboard() {
        return get(CONSENT_LEADERBOARD, 1);
    }

    /**
     * The fallback is 30 days in minutes: 30 × 1440 = 43200.
     */
    public long getRateTheAppLaterDurationInMinutes() {
        return get(RATE_THE_APP_LATER_DURATION_IN_MINUTES, TimeUnit.DAYS.toMinutes(30L));
    }

    /**
     * Falls back to "on"; an unknown label gives null.
     */
    public FeatureState getRateTheAppTriggersEnabled() {
        return FeatureState.fromLabel(get(RATE_THE_APP_TRIGGERS_ENABLED, FeatureState.ON.getLabel()));
    }

    public int getRateTheAppMilestoneThreshold() {
        return get(RATE_THE_APP_MILESTONE_THRESHOLD, 2);
    }

    public int getRateTheAppGameStartsThreshold() {
        return get(RATE_THE_APP_GAME_STARTS_THRESHOLD, 3);
    }

    /**
     * The fallback 1.2 matches the Double class this key is registered with.
     */
    public double getRateTheAppGameSessionWinFactor() {
        return get(RATE_THE_APP_GAME_SESSION_WIN_FACTOR, 1.2);
    }

    /**
     * Upper-cases the stored label and matches it against TransportType constant names, so
     * "longpolling" gives LONGPOLLING. Any failure, including an unknown name, is caught and
     * returns LONGPOLLING; catching Throwable also covers a null from get, whose toUpperCase call
     * throws.
     */
    public TransportType getMobileCoreSignalrConnectionType() {
        String result = get(MOBILE_CORE_SIGNALR_CONNECTION_TYPE, "longpolling");
        TransportType connectionType;
        try {
            connectionType = TransportType.valueOf(result.toUpperCase());
        } catch (Throwable throwable) {
            connectionType = TransportType.LONGPOLLING;
        }
        return connectionType;
    }

    /**
     * Passes "userid" as the fallback label to TrackingMode.fromString.
     */
    public TrackingMode getUnityAdsServerIdFormat() {
        return TrackingMode.fromString(get(UNITY_ADS_SERVERID_FORMAT, "userid"));
    }

    /**
     * Both download confirmation dialogs pass false as the fallback.
     */
    public boolean isIconDownloadConfirmationDialog() {
        return get(ICON_DOWNLOAD_CONFIRMATION_DIALOG, false);
    }

    public boolean isGameDownloadConfirmationDialog() {
        return get(GAME_DOWNLOAD_CONFIRMATION_DIALOG, false);
    }
}
