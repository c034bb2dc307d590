/*
 * Holds the app's debug and test switches in a key-value record. Most setters write one key in its
 * own transaction, and getters read it back with a fixed fallback, which is usually false. Mocked
 * network responses are stored twice: as an array, and as a long bitmask with one bit per enum
 * ordinal. getMockedNetworkResponses rebuilds the array from the bitmask when the array key yields
 * null. A static helper also fills a DailyBonusModel with a fixed race configuration.
 */
package unnamed;

import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;

public class AppCheats extends BaseRecord {

    // Enums
    public enum LaunchMode {
        MOBILE_CORE, MAIN_ACTIVITY, GAME_ACTIVITY
    }

    public enum IconViewMode {
        STANDARD, BIG, SMALL
    }

    /**
     * Key strings under which each switch is stored; the private ones are reachable only through
     * this class's accessors.
     */
    public static final String NETWORK_ENVIRONMENTS = "networkEnvironments";
    public static final String MODEL_KEY = "AppCheatsModel";
    public static final String ANALYTICS_TESTCASES = "cheatAnalytics";
    public static final String CHEAT_STATES = "cheatStates";
    public static final String CHEATED_NETWORK_RESPONSES = "cheatMockedNetworkResponses";
    /**
     * Holds the long bitmask written by persistMockedResponses, kept apart from the array stored
     * under CHEATED_NETWORK_RESPONSES.
     */
    private static final String CHEATED_NETWORK_RESPONSES_PERSISTENT = "cheatMockedNetworkResponsesPersisted";
    public static final String FAIL_MOBILECORE_WEBSOCKET = "failMobilecoreWebsocket";
    public static final String GAME_LAUNCH_MODE = "gameLaunchMode";
    public static final String GAME_CHEAT_BUTTON_VISIBLE = "cheatButtonVisible";
    public static final String MAX_VERSION_AVAILABLE = "maxAppVersion";
    public static final String MIN_VERSION_REQUIRED = "minAppVersion";
    public static final String EMPTY_CHALLENGE_BONUS_VALUES = "emptyChallengeBonusValues";
    private static final String LANGUAGE = "language";
    private static final String COUNTRY = "country";
    public static final String SHOW_DEBUG_OVERLAY = "showDebugOverlay";
    public static final String SHOW_CHEAT_BUTTONS = "showCheatButtons";
    public static final String VIP_TEST_MSGS = "vipTestMessages";
    private static final String GAME_ICON_VIEW_MODE = "gameIconViewMode";
    private static final String DISABLE_GAME_DEBUG_OVERLAY = "gameDebugOverlay";
    private static final String HIDE_REGISTRATION_BUTTON = "showRegistrationButton";
    private static final String SHOW_DAILY_BONUS = "showDailyBonus";
    private static final String SHOW_DAILY_BONUS_AFTER_NEXT_LOGIN = "showDailyBonusAfterNextLogin";
    private static final String SHOW_GAMES_IN_TEST = "showGamesInTest";
    private static final String USER_BASED_STAGING_CHALLENGES = "userBasedStagingChallenges";
    private static final String USER_BASED_STAGING_RACES = "userBasedStagingRaces";
    private static final String FAKE_FEATURED_GAMES = "fakeFeaturedGames";
    private static final String MOCK_MAX_RACE_REWARDS = "mockMaxRaceRewards";
    private static final String INCREASE_IMAGE_RESOLUTION = "increaseImageResolution";
    private static final String FAIL_FIREBASE_REMOTE_CONFIG = "failFireBaseRemoteConfig";
    private static final String AUTO_START_GAME = "autoStartGame";
    private static final String FAIL_UNITY_CONNECTION = "failUnityConnection";
    private static final String IGNORE_TIMED_COINPACKS = "ignoreTimedCoinpacks";

    /**
     * Setters of this shape open a transaction, put one key and commit, so each value is written
     * on its own.
     */
    public void setGameIconViewMode(IconViewMode viewMode) {
        beginTransaction()
                .put(GAME_ICON_VIEW_MODE, viewMode)
                .commit();
    }

    public IconViewMode getGameIconViewMode() {
        // STANDARD is the fallback passed to get.
        return get(GAME_ICON_VIEW_MODE, IconViewMode.STANDARD);
    }

    public void setGameLaunchMode(LaunchMode launchMode) {
        beginTransaction()
                .put(GAME_LAUNCH_MODE, launchMode)
                .commit();
    }

    public LaunchMode getGameLaunchMode() {
        // MOBILE_CORE is the fallback passed to get.
        return get(GAME_LAUNCH_MODE, LaunchMode.MOBILE_CORE);
    }

    public void setCheatStates(List<String> cheatStates) {
        // Collections.sort reorders the caller's list in place before it is copied, so the stored
        // array is in natural String order. An unmodifiable list throws
        // UnsupportedOperationException, and null elements can throw NullPointerException.
        Collections.sort(cheatStates);
        set(CHEAT_STATES, cheatStates.toArray(new String[cheatStates.size()]));
    }

    public String[] getCheatStates() {
        return (String[]) get(CHEAT_STATES);
    }

    public Integer getMinAppVersion() {
        return (Integer) get(MIN_VERSION_REQUIRED);
    }

    public Integer getMaxAppVersion() {
        return (Integer) get(MAX_VERSION_AVAILABLE);
    }

    public void setShowDailyBonus(boolean showDailyBonus) {
        beginTransaction()
                .put(SHOW_DAILY_BONUS, showDailyBonus)
                .commit();
    }

    public boolean isShowDailyBonus() {
        return get(SHOW_DAILY_BONUS, false);
    }

    public void setShowDailyBonusAfterNextLogin(boolean showDailyBonusAfterNextLogin) {
        beginTransaction()
                .put(SHOW_DAILY_BONUS_AFTER_NEXT_LOGIN, showDailyBonusAfterNextLogin)
                .commit();
    }

    public boolean isShowDailyBonusAfterNextLogin() {
        return get(SHOW_DAILY_BONUS_AFTER_NEXT_LOGIN, false);
    }

    public void setShowGamesInTest(boolean showGamesInTest) {
        beginTransaction()
                .put(SHOW_GAMES_IN_TEST, showGamesInTest)
                .commit();
    }

    public boolean isShowGamesInTest() {
        return get(SHOW_GAMES_IN_TEST, false);
    }

    public void setMinAppVersion(Integer minAppVersion) {
        beginTransaction()
                .put(MIN_VERSION_REQUIRED, minAppVersion)
                .commit();
    }

    public void setMaxAppVersion(Integer maxAppVersion) {
        beginTransaction()
                .put(MAX_VERSION_AVAILABLE, maxAppVersion)
                .commit();
    }

    public final String[] getNetworkEnvironments() {
        return (String[]) get(NETWORK_ENVIRONMENTS);
    }

    public final String[] getCheatAnalytics() {
        return (String[]) get(ANALYTICS_TESTCASES);
    }

    public void setCheatButtonVisible(boolean cheatButtonVisible) {
        beginTransaction().put(GAME_CHEAT_BUTTON_VISIBLE, cheatButtonVisible).commit();
    }

    public boolean isCheatButtonVisible() {
        // Unlike most flags here, true is the fallback, so the cheat button reads as visible until
        // it is set to false.
        return get(GAME_CHEAT_BUTTON_VISIBLE, true);
    }

    /**
     * Static, so it needs no AppCheats instance; it writes everything through a single saveValues
     * call on the given model.
     */
    public static void applyDefaultRaceConfig(DailyBonusModel playerBonuses) {
        // Keys "1" to "5" map to 10.0 through 50.0 in steps of 10.
        Hashtable<String, Double> defaultMap = new Hashtable<String, Double>();
        defaultMap.put("1", 10.0);
        defaultMap.put("2", 20.0);
        defaultMap.put("3", 30.0);
        defaultMap.put("4", 40.0);
        defaultMap.put("5", 50.0);
        // nextInt(5) yields 0 to 4, so the third argument is a random value from 1 to 5, the same
        // range as the map keys. Every other argument is fixed, so two calls differ only there.
        playerBonuses.saveValues(new int[]{200, 400, 800, 1000, 1400, 5000, 10000, 15000, 20000, 40000},
                8,
                new Random().nextInt(5) + 1,
                defaultMap,
                220L);
    }

    public boolean isMockingNetworkResponses() {
        // Stops at the first enabled entry. A null array, which comes from nothing cached and a
        // zero bitmask, gives false.
        boolean isMocked = false;
        // Goes through getMockedNetworkResponses, so this check may rebuild the array from the
        // bitmask and set the enum flags along the way.
        MockedResponse[] mockedResponses = getMockedNetworkResponses();
        if (mockedResponses != null) {
            for (MockedResponse mockedResponse : mockedResponses) {
                if (mockedResponse.enabled) {
                    isMocked = true;
                    break;
                }
            }
        }
        return isMocked;
    }

    public MockedResponse[] getMockedNetworkResponses() {
        // The array key is read first, and the bitmask is consulted only when it yields null.
        MockedResponse[] cachedResponses = get(CHEATED_NETWORK_RESPONSES, null);
        if (cachedResponses == null) {
            return loadPersistedMockedResponses();
        } else {
            return cachedResponses;
        }
    }

    public void setMockedNetworkResponses(MockedResponse[] responses) {
        // The array is stored first, then the bitmask of its enabled entries in a second
        // transaction, so both describe the same set. A null array stores null and a bitmask of 0.
        beginTransaction()
                .put(CHEATED_NETWORK_RESPONSES, responses)
                .commit();
        persistMockedResponses(responses);
    }

    // Each enabled response is stored as one bit, indexed by its ordinal.
    private MockedResponse[] loadPersistedMockedResponses() {
        // A bitmask of 0, whether nothing was persisted or nothing was enabled, returns null
        // rather than an all-disabled array. setMockedNetworkResponse then stores nothing.
        long persisted = get(CHEATED_NETWORK_RESPONSES_PERSISTENT, 0L);
        // The 35 constants use bits 0 to 34, so the sign bit stays clear and > 0 holds whenever
        // any bit is set.
        if (persisted > 0L) {
            // The result holds every constant, in ordinal order, enabled or not.
            MockedResponse[] responses = new MockedResponse[MockedResponse.values().length];
            for (int i = 0; i < responses.length; i++) {
                MockedResponse response = MockedResponse.values()[i];
                // This writes enabled on the enum constant itself, which every array shares.
                // Example: persisted = 36 (binary 100100) enables Login (ordinal 2) and Register
                // (ordinal 5) and disables all the others.
                response.enabled = (persisted & (1L << i)) > 0;
                responses[i] = response;
            }
            return responses;
        } else {
            return null;
        }
    }

    private void persistMockedResponses(MockedResponse[] responses) {
        // Example: with only AppNews (ordinal 0) and Login (ordinal 2) enabled, persist becomes 1
        // | 4 = 5.
        long persist = 0;
        // A null array leaves persist at 0, which loadPersistedMockedResponses reads back as null.
        if (responses != null) {
            for (MockedResponse response : responses)
                if (response.enabled)
                    persist |= 1L << response.ordinal();
        }
        beginTransaction()
                .put(CHEATED_NETWORK_RESPONSES_PERSISTENT, persist)
                .commit();
    }

    public void setMockedNetworkResponse(MockedResponse response) {
        // This is null when neither the array nor the bitmask holds anything, and then the call
        // stores nothing.
        MockedResponse[] r = getMockedNetworkResponses();
        if (r != null) {
            // Arrays.copyOf copies references only, so the copy holds the same enum constants as
            // r.
            MockedResponse[] oldResponse = Arrays.copyOf(r, r.length);
            boolean changed = false;
            for (MockedResponse item : r) {
                // A match marks the array as changed. Only then is it stored again and the bitmask
                // rebuilt from each constant's current enabled flag.
                if (item.equals(response)) {
                    item.enabled = response.enabled;
                    changed = true;
                }
            }
            if (changed) {
                setMockedNetworkResponses(oldResponse);
            }
        }
    }

    public void setFakeFeaturedGames(boolean fakeFeaturedGames) {
        beginTransaction()
                .put(FAKE_FEATURED_GAMES, fakeFeaturedGames)
                .commit();
    }

    public boolean isFakeFeaturedGames() {
        return get(FAKE_FEATURED_GAMES, false);
    }

    public void setShowCheatButtons(boolean showCheatButtons) {
        beginTransaction()
                .put(SHOW_CHEAT_BUTTONS, showCheatButtons)
                .commit();
    }

    public boolean isShowCheatButtons() {
        return get(SHOW_CHEAT_BUTTONS, false);
    }

    public void setLocale(String language, String country) {
        // Both keys go into one transaction, so language and country are committed together.
        beginTransaction()
                .put(LANGUAGE, language)
                .put(COUNTRY, country)
                .commit();
    }

    public String getLanguage() {
        return (String) get(LANGUAGE);
    }

    public String getCountry() {
        return (String) get(COUNTRY);
    }

    public void setEmptyChallengeBonusValues(boolean emptyChallengeBonusValues) {
        beginTransaction()
                .put(EMPTY_CHALLENGE_BONUS_VALUES, emptyChallengeBonusValues)
                .commit();

    }

    public boolean isEmptyChallengeBonusValues() {
        return get(EMPTY_CHALLENGE_BONUS_VALUES, false);
    }

    public void setShowDebugOverlay(boolean showDebugOverlay) {
        beginTransaction()
                .put(SHOW_DEBUG_OVERLAY, showDebugOverlay)
                .commit();
    }

    public boolean isShowDebugOverlay() {
        return get(SHOW_DEBUG_OVERLAY, false);
    }

    public void setUserBasedStagingChallenges(boolean userBasedChallenges) {
        beginTransaction()
                .put(USER_BASED_STAGING_CHALLENGES, userBasedChallenges)
                .commit();
    }

    public void setUserBasedStagingRaces(boolean userBasedChallenges) {
        beginTransaction()
                .put(USER_BASED_STAGING_RACES, userBasedChallenges)
                .commit();
    }

    public boolean isUserBasedStagingChallenges() {
        return get(USER_BASED_STAGING_CHALLENGES, false);
    }

    public boolean isUserBasedStagingRaces() {
        return get(USER_BASED_STAGING_RACES, false);
    }

    public void setGameDebugOverlay(boolean showGameDebugOverlay) {
        beginTransaction()
                .put(DISABLE_GAME_DEBUG_OVERLAY, showGameDebugOverlay)
                .commit();
    }

    public boolean isGameDebugOverlay() {
        return get(DISABLE_GAME_DEBUG_OVERLAY, false);
    }

    public void setShowRegistrationButton(boolean showRegistrationButton) {
        beginTransaction()
                .put(HIDE_REGISTRATION_BUTTON, showRegistrationButton)
                .commit();
    }

    public boolean isShowRegistrationButton() {
        return get(HIDE_REGISTRATION_BUTTON, false);
    }

    public void setMockMaxRaceRewards(boolean mockMaxRaceRewards) {
        beginTransaction()
                .put(MOCK_MAX_RACE_REWARDS, mockMaxRaceRewards)
                .commit();
    }

    public void setAutoStartGame(boolean autoStart) {
        beginTransaction()
                .put(AUTO_START_GAME, autoStart)
                .commit();
    }

    public boolean isAutoStartGame() {
        // true is the fallback, so this reads true until it is set to false.
        return get(AUTO_START_GAME, true);
    }

    public void setFailFireBaseRemoteConfig(boolean fail) {
        beginTransaction()
                .put(FAIL_FIREBASE_REMOTE_CONFIG, fail)
                .commit();
    }

    public boolean isFailFireBaseRemoteConfig() {
        return get(FAIL_FIREBASE_REMOTE_CONFIG, false);
    }

    public void setFailUnityConnection(boolean fail) {
        beginTransaction()
                .put(FAIL_UNITY_CONNECTION, fail)
                .commit();
    }

    public boolean isFailUnityConnection() {
        return get(FAIL_UNITY_CONNECTION, false);
    }

    public void setFailMobilecoreWebsocket(boolean failMobiecoreWebsocket) {
        beginTransaction()
                .put(FAIL_MOBILECORE_WEBSOCKET, failMobiecoreWebsocket)
                .commit();
    }

    public boolean isFailMobilecoreWebsocket() {
        return get(FAIL_MOBILECORE_WEBSOCKET, false);
    }

    public void setIncreaseImageResolution(boolean increaseImageResolution) {
        beginTransaction()
                .put(INCREASE_IMAGE_RESOLUTION, increaseImageResolution)
                .commit();
    }

    public boolean isIncreaseImageResolution() {
        return get(INCREASE_IMAGE_RESOLUTION, false);
    }

    public void setIgnoreTimedCoinpacks(boolean ignoreTimedCoinpacks) {
        beginTransaction()
                .put(IGNORE_TIMED_COINPACKS, ignoreTimedCoinpacks)
                .commit();
    }

    public boolean isIgnoreTimedCoinpacks() {
        return get(IGNORE_TIMED_COINPACKS, false);
    }

    protected AppCheats() {
        // Protected, so instances come only from subclasses or this package; both BaseRecord
        // arguments are null.
        super(null, null);
    }

    public enum MockedResponse {
        /**
         * The bitmask maps each bit to an ordinal, so reordering or inserting constants changes
         * which responses a stored bitmask enables. Ordinals must stay at 62 or below for the > 0
         * check to see them.
         */
        AppNews, AtPlayData, Login, AutoLogin, AutoLoginGuest, Register, RegisterGuest, DailyBonusValues, DailyBonusClaim, TimedBonusValues, TimedBonusClaim, XpDetails, Jackpots, Crm, VipLogin, VipStatus, LeaderboardNotification, LeaderboardHaulOfHades, NewsletterGet, NewsletterSet, ConsentGet, ConsentSet, PaymentStats, Coinpacks, TimedCoinpacks, FreeSpinsPacks, PlayerBoosters, ShopBoosters, RacesGet, ShopBonusValues, ShopBonusClaim, StampCard, VideoBonuses, ClaimableBonusClaim, GenericRewardClaim;
        // Whether this response is currently mocked.
        public boolean enabled;
    }
}
