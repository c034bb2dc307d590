/*
 * Builds a debug popup full of test controls. It also routes their input through three callbacks:
 * onValueChanged for button ids, onFlagChanged for checkbox ids and onSelectionChanged for list
 * ids. addView registers every widget on the controller facade, seeds lists from the shared
 * AppCheats settings object and attaches this state as listener. onPostCreateView then moves the
 * lists and checkboxes to the current settings. Most actions either write a setting into AppCheats
 * or open a lobby screen fed with mocked data from the private make* helpers. Selecting an entry
 * in the state list only stores an index, which runSelectedCheat later turns into a CheatAction.
 * Sweep actions keep counters in fields, and onResume2 steps them forward after each shown screen.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.app.states.game.StateGTAGame;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import unnamed.AbortableEventListener;
import unnamed.AbstractListPresenter;
import unnamed.AdvantageHelper;
import unnamed.AppCheats;
import unnamed.AppCommand;
import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.ArrayDataSource;
import unnamed.BonusUtils;
import unnamed.Booster;
import unnamed.BuildEnvironment;
import unnamed.CampaignHelper;
import unnamed.CampaignMessage;
import unnamed.Challenge;
import unnamed.ChallengeEndpoint;
import unnamed.ChallengeRewardNotification;
import unnamed.ClaimableBonusModel;
import unnamed.ClassNameAbbreviator;
import unnamed.ClientAction;
import unnamed.CoinPack;
import unnamed.CoinShopComponent;
import unnamed.CollectionUtils;
import unnamed.ComponentWidget;
import unnamed.ConfigReader;
import unnamed.ControllerFacade;
import unnamed.CurrentGameModel;
import unnamed.ErrorCodes;
import unnamed.EventListener;
import unnamed.ExecutorHelper;
import unnamed.FlagListener;
import unnamed.FlagSource;
import unnamed.FreespinsModel;
import unnamed.GameActions;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameNotificationBanner;
import unnamed.HashtableUtils;
import unnamed.IconDownloadManager;
import unnamed.IdGenerator;
import unnamed.LeaderBoardEntry;
import unnamed.LeaderBoardUpdate;
import unnamed.LeaderboardManager;
import unnamed.ListController;
import unnamed.TimedBonusState;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.LogSink;
import unnamed.LoginComponent;
import unnamed.MessageBoxService;
import unnamed.MobileCoreContent;
import unnamed.MockDataProvider;
import unnamed.MockSessionProvider;
import unnamed.ObservableSource;
import unnamed.ValuePair;
import unnamed.PlacementType;
import unnamed.Platform;
import unnamed.Race;
import unnamed.RaceDetails;
import unnamed.RaceModel;
import unnamed.RaceRewardData;
import unnamed.RandomUtil;
import unnamed.RankTier;
import unnamed.Reducer;
import unnamed.RemoteConfigApi;
import unnamed.RewardInfo;
import unnamed.ScreenOrientation;
import unnamed.SelectionCallback;
import unnamed.StateBase;
import unnamed.StaticDatePicker;
import unnamed.TargetCount;
import unnamed.TimedBonusComponent;
import unnamed.TimedCoinpackShopItem;
import unnamed.TrackingEvent;
import unnamed.Function;
import unnamed.UserAttributeTracker;
import unnamed.UserComponent;
import unnamed.UserFunController;
import unnamed.UserProfile;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.ValueListener;
import unnamed.ValuePicker;
import unnamed.VideoAdProvider;
import unnamed.ViewStateContainer;
import unnamed.VipNotification;
import unnamed.VipStatus;

public class StateCheats
extends StatePopupBase<LobbyNavigator, AppMvcController>
implements ValueListener, FlagListener, SelectionCallback {
    /**
     * Public marker text. The WELCOME_SCREEN case in runSelectedCheat passes the same literal as
     * navigation data when it opens the welcome state.
     */
    public static final String CHEATED = "cheated";
    /**
     * One minute, matching the literal 1 in the crash button label and the 60000 ms delay
     * scheduled in crashGame.
     */
    private static final int CRASH_DELAY_MINUTES = 1;
    /**
     * Localization keys for the MULTIPLE_LOGIN message box. They are passed through localize() and
     * the button text is upper-cased after lookup.
     */
    private static final String MESSAGE_OK_TEXT = "loc_ok";
    private static final String MULTIPLE_LOGINS_MESSAGE = "loc_multiple_logins_message";
    private static final String MULTIPLE_LOGINS_TITLE = "loc_multiple_logins_title";
    /**
     * Widget and command ids declared here are assigned in the static initializer from
     * IdGenerator.nextId. The callbacks compare incoming ids against them, so every id a callback
     * tests must be registered in addView under the same constant.
     */
    private static final int BUTTON_TRIGGER_SIGNALR_SEND;
    /**
     * Four period names. Each race-rules cheat picks one at random and passes it to makeRace,
     * where it becomes the leaderboard type code and part of the race name.
     */
    private static final String[] rulePeriods;
    private static final int BUTTON_FAKE_RACE_UPDATE_EVENT;
    private static final int LABEL_CURRENT_GAME;
    private static final int CHECKBOX_SHOW_DEBUG_OVERLAY;
    private static final int BUTTON_ALL_BONUSES;
    private static final int LIST_SELECT_STATE;
    private static final int LIST_SELECT_LANGUAGE;
    private static final int BUTTON_LOGOUT;
    private static final int BUTTON_TRIGGER_STATE;
    private static final int CHECKBOX_FORCE_UPDATE;
    private static final int CHECKBOX_UPDATE;
    private static final int BUTTON_TRIGGER_STATES_IN_ALL_LANGUAGES;
    private static final int LABEL_DEVICEID;
    private static final int LABEL_USERID;
    /**
     * Public list id for the network environment picker. Its selection index indexes
     * cheatSettings.getNetworkEnvironments() directly in onSelectionChanged.
     */
    public static final int LIST_NETWORK_MODE;
    private static final int CHECKBOX_GAME_LIST_FROM_INDEX_JSON;
    private static final int LIST_GAME_ICONS;
    private static final int LIST_DEVICE_ROTATION;
    private static final int CHECKBOX_SHOW_CHEAT_BUTTON;
    private static final int LIST_ANALYTICS;
    private static final int BUTTON_ANALYTICS;
    /**
     * Command id dispatched through the state manager after the icon view mode or the game test
     * mode changes, so listeners can rebuild the game list.
     */
    public static final int APP_COMMAND_REFRESH_GAME_LIST;
    private static final int RESET_TIMED_COIN_PACK_TIME;
    private static final int CHECKBOX_FAKE_FEATURED_GAME;
    private static final int BUTTON_HIDE_CHEATS;
    private static final int CHECKBOX_GAME_DEBUG_OVERLAY;
    private static final int CHECKBOX_USER_BASED_CHALLENGES;
    private static final int CHECKBOX_USER_BASED_RACES;
    private static final int CHECKBOX_HIDE_REGISTER_BUTTON;
    private static final int CHECKBOX_FAIL_FIREBASE_BUTTON;
    private static final int CHECKBOX_FAIL_UNITY_BUTTON;
    private static final int CHECKBOX_INCREASE_IMAGE_RESOLUTION_BUTTON;
    private static final int CHECKBOX_DISABLE_CLAIMABLE_BONUSES;
    private static final int CHECKBOX_FAIL_MOBILECORE_WEBSOCKET;
    public static final int LIST_GAME_LAUNCH_MODE;
    private static final int BUTTON_GAME_SEARCH;
    private static final int BUTTON_ADD_TIMEBONUS_BOOSTER;
    private static final int BUTTON_ADD_XP_BOOSTER;
    private static final int BUTTON_IGNORE_TIMED_COINBACKS;
    private static final int BUTTON_RESET_RATE_CONDITIONS;
    private static final int BUTTON_SIDEBAR_MAX_RANKS;
    private static final int BUTTON_UNITY_VIDEO_LOBBY;
    private static final int BUTTON_UNITY_VIDEO_LEVELUP;
    private static final int BUTTON_SWITCH_ORIENTATION;
    /**
     * Id of the list whose rows are CheatedResponseItem widgets, one per mocked network response.
     * It is bound to a custom presenter at the end of addView.
     */
    public static final int LIST_CHEATED_RESPONSE_CHECKBOXES;
    private static final int BUTTON_CRASH;
    private static final int BUTTON_DISABLE_DEBUG_LOGS;
    /**
     * Parallel to countryCodes. Index i of one array pairs with index i of the other, and both
     * hold twelve entries. selectedLanguageIndex is the shared index into them.
     */
    private static final String[] languageCodes;
    private static final String[] countryCodes;
    /**
     * Busy-token id handed to createBusyToken while challenge rules are fetched in
     * showChallengeRules.
     */
    private static final int OPERATION_FETCH_RULES;
    /**
     * Receives a freshly generated random token when the logout button is pressed, before the user
     * is reset.
     */
    private EventListener authManager;
    /**
     * Index into cheatSettings.getCheatStates(), the filtered list of action names built in
     * addView. It stays null until the state list reports a selection. runSelectedCheat does
     * nothing while it is null.
     */
    private Integer selectedCheatIndex;
    /**
     * Current position in languageCodes and countryCodes. Set directly by the language list and
     * reset to 0 when the all-languages sweep starts or ends.
     */
    private Integer selectedLanguageIndex;
    /**
     * Name chosen in the analytics list. It stays null until a selection, and setupTestProducts
     * returns at once for null.
     */
    private String analyticsEvent;
    private RaceModel racesData;
    private UserProfile userData;
    private AppCheats cheatSettings;
    /**
     * Checkbox store taken from the facade cache in addView. onPostCreateView uses it to tick the
     * update boxes when overrides are already stored.
     */
    private FlagSource checkboxGroup;
    /**
     * List store from the facade. It holds items, data sources and selected ranges for every list
     * id on this popup.
     */
    private ListController listGroup;
    /**
     * True while the all-languages sweep runs. It is cleared by runLanguageSweep once the index
     * passes the last language, and reset on each addView.
     */
    private boolean languageSweepRunning;
    /**
     * Sweep flags read by onResume2. Each flag is set when its *_ALL cheat first runs and cleared
     * when that cheat reaches its last variant.
     */
    private boolean rewardSweep = false;
    private boolean raceSweep = false;
    private boolean eventSweep = false;
    private boolean vipSweep = false;
    /**
     * Set by the VIP *_ALL cases when the current tier is the sweep's last one. onResume2 then
     * stops stepping and falls through to the reset branch.
     */
    private boolean vipSweepLast = false;
    /**
     * -1 means no VIP sweep is in progress. Otherwise it holds the tier index shown by the current
     * VIP sweep step.
     */
    private int vipTier = -1;
    /**
     * null means no race-type sweep. Otherwise it is the type shown in the current
     * RACE_SCORE_ALL_RACES step.
     */
    private Race.RaceType raceType = null;
    /**
     * null means no event-type sweep. Otherwise it is the event shown in the current
     * RACE_SCORE_ALL_EVENTS step.
     */
    private Race.EventType raceMode = null;
    /**
     * -1 means no reward sweep. Otherwise it runs 1 to 4. makeRaceScore sets it back to -1
     * whenever it builds a step-4 reward.
     */
    private int raceRewardStep = -1;
    /**
     * Same navigator passed to the superclass. It is kept typed here for race, booster and
     * daily-bonus calls that need it.
     */
    private LobbyNavigator stateOwner;

    public StateCheats(int id, int parentId, AppMvcController context, boolean modal, LobbyNavigator stateNavigator, EventListener eventListener) {
        super(id, parentId, context, modal, stateNavigator);
        this.authManager = eventListener;
        this.stateOwner = stateNavigator;
    }

    /**
     * Creates every control in one pass, and controls only appear if they are added here. Each
     * facade call gets a widget id and a label, and checkboxes also get their starting state from
     * cheatSettings. The cheat-state list is filtered by app config before it is stored in
     * cheatSettings and bound by key name. The mocked-response list gets its own presenter, so
     * each row is a CheatedResponseItem. All fields the other callbacks read are filled here.
     */
    @Override
    public void addView(ControllerFacade controllerFacade) {
        super.addView(controllerFacade);
        // Cached list store. Later code in this method and onPostCreateView sets items, data
        // sources and ranges through it.
        this.listGroup = controllerFacade.getStore();
        // Models cached for the helpers: race data for fillFakeRanks, the user profile for
        // boosters, bets and VIP status, and cheatSettings for nearly every toggle.
        this.racesData = this.stateOwner.getModels().getRaceModel();
        this.userData = this.getLobby().getTimeline();
        this.cheatSettings = this.getAppController().getPlatformSettings();
        ObservableSource observableSource = controllerFacade.getNavigation();
        controllerFacade.logMessage(BUTTON_TRIGGER_SIGNALR_SEND, "send to SignarR", null);
        CurrentGameModel currentGameModel = this.getLobby().getModels().getCurrentGameModel();
        // The current-game label is only added while a game is loaded, so outside a game the popup
        // has no such label.
        if (currentGameModel.getGame() != null) {
            controllerFacade.setPageTitle(LABEL_CURRENT_GAME, "Current GameId: " + currentGameModel.getStartedGameId());
        }
        controllerFacade.logMessageWithFlag(CHECKBOX_FAKE_FEATURED_GAME, "Fake featured game", null, this.cheatSettings.isFakeFeaturedGames());
        controllerFacade.logMessageWithFlag(CHECKBOX_SHOW_DEBUG_OVERLAY, "show debug overlay", null, this.cheatSettings.isShowDebugOverlay());
        controllerFacade.logMessage(BUTTON_DISABLE_DEBUG_LOGS, "Disable debug logs", null);
        controllerFacade.logMessage(BUTTON_GAME_SEARCH, "Game Search", null);
        controllerFacade.logMessage(BUTTON_FAKE_RACE_UPDATE_EVENT, "Trigger RacesUpdates in 10 seconds", null);
        // Opening the game search from inside a running game state is blocked by disabling its
        // button.
        if (this.getStateManager().getCurrentState() instanceof StateGameBase) {
            controllerFacade.getNavigation().setEnabled(BUTTON_GAME_SEARCH, false);
        }
        controllerFacade.logMessage(BUTTON_ADD_TIMEBONUS_BOOSTER, "Add TB Booster", null);
        controllerFacade.logMessage(BUTTON_ADD_XP_BOOSTER, "Add XP Booster", null);
        // Formats the literal 1 into the label, so the text reads "Crash in 1 min".
        controllerFacade.logMessage(BUTTON_CRASH, String.format("Crash in %s min", String.valueOf(1)), null);
        controllerFacade.setFlagWithLabel(LIST_DEVICE_ROTATION, false, "trigger device rotation");
        controllerFacade.setFlagWithLabel(LIST_GAME_ICONS, false, "select game icon view mode");
        controllerFacade.setFlagWithLabel(LIST_NETWORK_MODE, false, "Network Mode");
        controllerFacade.logMessageWithFlag(CHECKBOX_GAME_LIST_FROM_INDEX_JSON, "Game Test Mode", null, this.cheatSettings.isShowGamesInTest());
        controllerFacade.logMessage(BUTTON_LOGOUT, "Logout/Reset", null);
        controllerFacade.logMessage(BUTTON_RESET_RATE_CONDITIONS, "Reset RateApp", null);
        controllerFacade.logMessage(BUTTON_SIDEBAR_MAX_RANKS, "Max Race Ranks", null);
        controllerFacade.logMessage(BUTTON_ALL_BONUSES, "Trigger All Bonuses", null);
        controllerFacade.logMessage(BUTTON_UNITY_VIDEO_LOBBY, "Start lobby video", null);
        controllerFacade.logMessage(BUTTON_UNITY_VIDEO_LEVELUP, "Start level up video", null);
        controllerFacade.logMessage(BUTTON_SWITCH_ORIENTATION, "SwitchOrientation", null);
        controllerFacade.setFlagWithLabel(LIST_SELECT_STATE, false, "Select State");
        controllerFacade.logMessage(BUTTON_TRIGGER_STATE, "Trigger Screen", null);
        // From here on, button ids from this view reach onValueChanged.
        observableSource.addValueListener(this);
        controllerFacade.setFlagWithLabel(LIST_SELECT_LANGUAGE, false, "Select Language");
        controllerFacade.logMessage(BUTTON_TRIGGER_STATES_IN_ALL_LANGUAGES, "selected screen ALL languages", null);
        controllerFacade.logMessage(RESET_TIMED_COIN_PACK_TIME, "reset special coin pack", null);
        controllerFacade.setFlagWithLabel(LIST_ANALYTICS, false, "Analytics");
        controllerFacade.logMessage(BUTTON_ANALYTICS, "Trigger Analytics", null);
        controllerFacade.logMessageWithFlag(CHECKBOX_UPDATE, "Update App", null, false);
        controllerFacade.logMessageWithFlag(CHECKBOX_FORCE_UPDATE, "Force Update App", null, false);
        controllerFacade.setPageTitle(LABEL_DEVICEID, "DEVICE ID: " + this.getAppController().getDevice().getDeviceAlias() + " ");
        controllerFacade.setPageTitle(LABEL_USERID, "USER ID: " + this.userData.getUserId());
        // The game-cheats checkbox always starts ticked, whatever the stored visibility setting
        // is.
        controllerFacade.logMessageWithFlag(CHECKBOX_SHOW_CHEAT_BUTTON, "Game Cheats", null, true);
        controllerFacade.logMessageWithFlag(CHECKBOX_USER_BASED_CHALLENGES, "User Challenges", null, this.cheatSettings.isUserBasedStagingChallenges());
        controllerFacade.logMessageWithFlag(CHECKBOX_USER_BASED_RACES, "User Races", null, this.cheatSettings.isUserBasedStagingRaces());
        controllerFacade.logMessageWithFlag(CHECKBOX_HIDE_REGISTER_BUTTON, "Hide Register Button", null, this.cheatSettings.isShowRegistrationButton());
        controllerFacade.logMessageWithFlag(CHECKBOX_FAIL_FIREBASE_BUTTON, "Disable Firebase", null, this.cheatSettings.isFailFireBaseRemoteConfig());
        controllerFacade.logMessageWithFlag(CHECKBOX_FAIL_UNITY_BUTTON, "Disable Unity", null, this.cheatSettings.isFailUnityConnection());
        controllerFacade.logMessageWithFlag(CHECKBOX_INCREASE_IMAGE_RESOLUTION_BUTTON, "Increase Image Resolution", null, this.cheatSettings.isIncreaseImageResolution());
        controllerFacade.logMessageWithFlag(CHECKBOX_DISABLE_CLAIMABLE_BONUSES, "Disable Claimable Bonuses", null, this.cheatSettings.isEmptyChallengeBonusValues());
        controllerFacade.logMessageWithFlag(CHECKBOX_FAIL_MOBILECORE_WEBSOCKET, "Fail MC Websocket", null, this.cheatSettings.isFailMobilecoreWebsocket());
        controllerFacade.setFlagWithLabel(LIST_GAME_LAUNCH_MODE, false, "Game Launch Mode");
        controllerFacade.logMessageWithFlag(CHECKBOX_GAME_DEBUG_OVERLAY, "Disable Game Debug Overlay", null, this.cheatSettings.isGameDebugOverlay());
        controllerFacade.logMessage(BUTTON_HIDE_CHEATS, "Hide Cheats Buttons", null);
        controllerFacade.logMessageWithFlag(BUTTON_IGNORE_TIMED_COINBACKS, "Ignore TCP/AppResume", null, this.cheatSettings.isIgnoreTimedCoinpacks());
        // Checkbox changes from this view now reach onFlagChanged. The store is kept for
        // onPostCreateView.
        this.checkboxGroup = controllerFacade.getCache();
        this.checkboxGroup.addFlagListener(this);
        // Only these six lists report selections to onSelectionChanged. The network-mode list is
        // also handled there, but no listener is attached to it in this method.
        controllerFacade.getStore().setSelectionListener(LIST_DEVICE_ROTATION, this);
        controllerFacade.getStore().setSelectionListener(LIST_GAME_ICONS, this);
        controllerFacade.getStore().setSelectionListener(LIST_SELECT_STATE, this);
        controllerFacade.getStore().setSelectionListener(LIST_SELECT_LANGUAGE, this);
        controllerFacade.getStore().setSelectionListener(LIST_ANALYTICS, this);
        controllerFacade.getStore().setSelectionListener(LIST_GAME_LAUNCH_MODE, this);
        AppConfig appConfig = this.getAppController().getUserSettings();
        // Collects actions to hide. The provider-test action is hidden when another video ad
        // provider is configured. Without VIP support, every action whose lower-cased name starts
        // with "vip_" or ends with "_vip" is hidden as well. For example VIP_UPGRADE starts with
        // "vip_" and is hidden, while TIMED_COINPACK_VIP_BLACK matches neither pattern and stays.
        ArrayList<CheatAction> arrayList = new ArrayList<CheatAction>();
        if (appConfig.getVideoAdProvider() != AppConfig.VideoAdProvider.FYBER) {
            arrayList.add(CheatAction.FYBER_TEST);
        }
        if (!appConfig.isVipSupport()) {
            for (CheatAction cheatAction : CheatAction.values()) {
                String name = cheatAction.toString();
                if (name.toLowerCase().startsWith("vip_") || name.toLowerCase().endsWith("_vip")) {
                    arrayList.add(cheatAction);
                }
            }
        }
        ArrayList<String> arrayList2 = new ArrayList<String>();
        // Walks the enum in declaration order and keeps every name not marked for hiding. The
        // resulting list order is what the state picker shows, so a selected index maps into this
        // list, not to CheatAction ordinals. runSelectedCheat resolves it back by name with
        // valueOf.
        for (CheatAction cheatAction : CheatAction.values()) {
            if (arrayList.contains(cheatAction)) {
                arrayList.remove(cheatAction);
                continue;
            }
            arrayList2.add(cheatAction.toString());
        }
        // Order matters: onSelectionChanged maps index 0 to STANDARD, 1 to BIG and 2 to SMALL.
        String[] iconModes = new String[]{"standard", "big", "small"};
        // Must be stored before the state list's data source is built, because that source is
        // looked up by the "cheatStates" key on the same settings object.
        this.cheatSettings.setCheatStates(arrayList2);
        this.listGroup.setItems(LIST_DEVICE_ROTATION, ScreenOrientation.values());
        this.listGroup.setItems(LIST_GAME_ICONS, iconModes);
        this.listGroup.setDataSource(LIST_SELECT_STATE, ArrayDataSource.fromModel(this.cheatSettings.getUniqueId("cheatStates")));
        this.listGroup.setDataSource(LIST_NETWORK_MODE, ArrayDataSource.fromModel(this.cheatSettings.getUniqueId("networkEnvironments")));
        this.listGroup.setDataSource(LIST_ANALYTICS, ArrayDataSource.fromModel(this.cheatSettings.getUniqueId("cheatAnalytics")));
        this.listGroup.setItems(LIST_SELECT_LANGUAGE, languageCodes);
        // Any sweep left running from an earlier view of this popup is dropped.
        this.languageSweepRunning = false;
        ArrayList<String> arrayList3 = new ArrayList<String>();
        // Labels are built in LaunchMode ordinal order. A list index therefore equals the ordinal
        // used by onSelectionChanged and by setRange in onPostCreateView.
        for (int i = 0; i < AppCheats.LaunchMode.values().length; ++i) {
            arrayList3.add("Game launch in " + AppCheats.LaunchMode.values()[i].name());
        }
        this.listGroup.setDataSource(LIST_GAME_LAUNCH_MODE, ArrayDataSource.fromCollection(arrayList3));
        AppCheats.MockedResponse[] mockedResponseArray = this.cheatSettings.getMockedNetworkResponses();
        // When no responses are stored yet, every MockedResponse constant is used in declaration
        // order. The array is written back either way, so the data source keyed
        // "cheatMockedNetworkResponses" always has content.
        if (mockedResponseArray == null) {
            mockedResponseArray = new AppCheats.MockedResponse[AppCheats.MockedResponse.values().length];
            System.arraycopy(AppCheats.MockedResponse.values(), 0, mockedResponseArray, 0, mockedResponseArray.length);
        }
        this.cheatSettings.setMockedNetworkResponses(mockedResponseArray);
        // The only list registered with true as its flag argument. It is also the only list
        // rendered through a custom presenter.
        controllerFacade.setFlagWithLabel(LIST_CHEATED_RESPONSE_CHECKBOXES, true, this.cheatSettings.getUniqueId("cheatMockedNetworkResponses"));
        // Turns each list item, cast to MockedResponse, into a CheatedResponseItem widget that
        // owns one checkbox. The index argument is not used.
        AbstractListPresenter listPresenter = new AbstractListPresenter(LIST_CHEATED_RESPONSE_CHECKBOXES, this){

            @Override
            public ViewStateContainer createPresenter(ControllerFacade controllerFacade, Object item, int index) {
                return new CheatedResponseItem(this.getState(), controllerFacade, StateCheats.this.getLobby(), (AppCheats.MockedResponse)item);
            }
        };
        // The presenter is added as a child before it becomes the list's provider and receives its
        // items.
        this.addChild(listPresenter);
        this.listGroup.setProvider(LIST_CHEATED_RESPONSE_CHECKBOXES, listPresenter);
        listPresenter.setItems(this.listGroup, ArrayDataSource.fromModel(this.cheatSettings.getUniqueId("cheatMockedNetworkResponses")));
    }

    /**
     * Moves each list to the active value after the view exists. The network list selects the
     * current environment's name, and the launch mode list its ordinal. The update checkboxes are
     * ticked when version overrides are already stored.
     */
    @Override
    public void onPostCreateView(int fromState, Object data) {
        super.onPostCreateView(fromState, data);
        String environmentName = this.getAppController().getEnvironment().toString();
        // List.indexOf returns -1 when the current environment's name is not among the configured
        // environments, and that value is passed to setRange as is.
        int environmentIndex = Arrays.asList(this.cheatSettings.getNetworkEnvironments()).indexOf(environmentName);
        this.listGroup.setRange(LIST_NETWORK_MODE, environmentIndex);
        this.getViewState().getLists().setVisible(LIST_GAME_ICONS, true);
        this.getViewState().getLists().setVisible(LIST_SELECT_STATE, true);
        AppCheats.LaunchMode launchMode = this.cheatSettings.getGameLaunchMode();
        this.listGroup.setRange(LIST_GAME_LAUNCH_MODE, launchMode.ordinal());
        // A stored max version means the optional update override is on, and a stored min version
        // means the forced one is on. onFlagChanged writes both values.
        if (this.cheatSettings.getMaxAppVersion() != null) {
            this.checkboxGroup.setFlag2(CHECKBOX_UPDATE, true);
        }
        if (this.cheatSettings.getMinAppVersion() != null) {
            this.checkboxGroup.setFlag2(CHECKBOX_FORCE_UPDATE, true);
        }
    }

    /**
     * Dispatches a pressed button by id through one else-if chain, so exactly one branch runs and
     * unknown ids are ignored. BUTTON_CLOSE is inherited. Several branches close the popup after
     * acting, so their effect shows on the screen underneath.
     */
    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_TRIGGER_SIGNALR_SEND) {
            // Sends a request for the challenges endpoint with the current user's id and level.
            // The other three arguments are null.
            this.getAppController().getSignalRClient().send(Collections.singletonList(ChallengeEndpoint.ChallengesV2), this.getLobby().getTimeline().getUserId(), Integer.valueOf(this.getLobby().getTimeline().getLevel()), null, null, null);
        } else if (id == BUTTON_FAKE_RACE_UPDATE_EVENT) {
            // Waits 10000 ms, matching the "10 seconds" label, before posting a RacesChangedEvent
            // on the lobby state's event bus.
            ExecutorHelper.scheduleDelayedDirect(null, 10000L, new Runnable(){

                @Override
                public void run() {
                    StateCheats.this.getAppController().getLobbyState().getEvents().post(new LeaderboardManager.RacesChangedEvent());
                }
            });
        } else if (id == RESET_TIMED_COIN_PACK_TIME) {
            // Clearing the timed coin packs to null resets the special pack. The popup then
            // closes.
            CoinShopComponent coinShopComponent = (CoinShopComponent)this.getComponent(CoinShopComponent.COMPONENT_KEY);
            coinShopComponent.getModel3().getShopModel().setTimedCoinpacks((TimedCoinpackShopItem[])null);
            this.closePopup();
        } else if (id == BUTTON_ALL_BONUSES) {
            this.grantAllBonuses();
        } else if (id == BUTTON_TRIGGER_STATE) {
            this.runSelectedCheat();
        } else if (id == BUTTON_LOGOUT) {
            // Draws 130 random bits and prints them in base 32. Since 2^130 equals 32^26, the
            // token has at most 26 characters. The token goes to authManager before the user is
            // reset.
            SecureRandom authToken = new SecureRandom();
            String newToken = new BigInteger(130, authToken).toString(32);
            this.authManager.onEvent(newToken);
            AdvantageHelper.resetUserAfterSwitch(this.getAppController());
        } else if (id == BUTTON_CLOSE) {
            this.closePopup();
        } else if (id == BUTTON_TRIGGER_STATES_IN_ALL_LANGUAGES) {
            // The sweep always starts from the first language, whatever the language list
            // currently shows.
            this.languageSweepRunning = true;
            this.selectedLanguageIndex = 0;
            this.runLanguageSweep();
        } else if (id == BUTTON_ANALYTICS) {
            // Sends the test tracking events for the analytics name chosen earlier. Nothing
            // happens if no name was picked.
            this.setupTestProducts(this.analyticsEvent);
        } else if (id == BUTTON_HIDE_CHEATS) {
            this.cheatSettings.setShowCheatButtons(false);
        } else if (id == BUTTON_ADD_TIMEBONUS_BOOSTER) {
            this.addTimedBooster(Booster.BoosterType.TimeBonus);
        } else if (id == BUTTON_ADD_XP_BOOSTER) {
            this.addTimedBooster(Booster.BoosterType.Xp);
        } else if (id == BUTTON_GAME_SEARCH) {
            this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.GAME_SEARCH, null);
        } else if (id == BUTTON_RESET_RATE_CONDITIONS) {
            Platform platform = this.getAppController().getDevice().getPlatform();
            this.getLobby().getModels().getRateAppModel().checkAppVersion(this.getAppController().getSessionInfo().getName(), platform, true);
        } else if (id == BUTTON_SIDEBAR_MAX_RANKS) {
            this.fillFakeRanks();
        } else if (id == BUTTON_UNITY_VIDEO_LOBBY) {
            this.playUnityVideo(PlacementType.Lobby);
        } else if (id == BUTTON_UNITY_VIDEO_LEVELUP) {
            this.playUnityVideo(PlacementType.LevelUp);
        } else if (id == BUTTON_SWITCH_ORIENTATION) {
            ScreenOrientation screenOrientation = this.getAppController().getOrientationService().getOrientation();
            // Toggles the orientation: Landscape becomes Portrait, and any other current value
            // becomes Landscape.
            this.getAppController().getOrientationService().setOrientation(screenOrientation == ScreenOrientation.Landscape ? ScreenOrientation.Portrait : ScreenOrientation.Landscape);
        } else if (id == BUTTON_CRASH) {
            // Only schedules the crash. The popup closes right away and the exception is thrown a
            // minute later.
            StateCheats.crashGame();
            this.closePopup();
        } else if (id == BUTTON_DISABLE_DEBUG_LOGS) {
            // Passing null as the logger sink switches log output off. The popup then closes.
            LogFacade.setLogger((LogSink)null);
            this.closePopup();
        }
    }

    /**
     * Schedules a task on ExecutorHelper that throws a RuntimeException after 60000 ms, matching
     * the one-minute label.
     */
    private static void crashGame() {
        ExecutorHelper.scheduleDelayed(null, 60000L, new Runnable(){

            @Override
            public void run() {
                throw new RuntimeException("Oopsi my bad!");
            }
        });
    }

    /**
     * Fills the race sidebar with fixed ranks. Ten top entries get ranks 999980 to 999989 and
     * player ids 0 to 9. The ahead, own and behind entries get ranks 999990 to 999992 and ids 10
     * to 12. Every entry scores 9999999. Then, for each active race, the lobby state gets a
     * one-entry map from the race id to the top-ten list and another to the player update.
     */
    private void fillFakeRanks() {
        final List top10 = new ArrayList();
        for (int i = 0; i < 10; ++i) {
            top10.add(this.makeRankEntry("topTen", i + 999980, 9999999L, i));
        }
        final LeaderBoardUpdate leaderBoardUpdate = new LeaderBoardUpdate();
        leaderBoardUpdate.playerAhead = this.makeRankEntry("playAhead", 999990, 9999999L, 10);
        leaderBoardUpdate.myScore = this.makeRankEntry("me", 999991, 9999999L, 11);
        leaderBoardUpdate.playerBehind = this.makeRankEntry("playBehind", 999992, 9999999L, 12);
        for (final Race race : this.racesData.getActiveRaces()) {
            this.getAppController().getLobbyState().setTopRanks(new HashMap<Integer, List<LeaderBoardEntry>>(){
                {
                    this.put(race.raceId, top10);
                }
            });
            this.getAppController().getLobbyState().setPlayerRanks(new HashMap<Integer, LeaderBoardUpdate>(){
                {
                    leaderBoardUpdate.leaderBoardId = race.raceId;
                    this.put(leaderBoardUpdate.leaderBoardId, leaderBoardUpdate);
                }
            });
        }
    }

    /**
     * Builds a leaderboard entry from a table with the keys MaskedNickname, Rank, Score and
     * PlayerId, read through ConfigReader. Rank and PlayerId are boxed as Integer, Score as Long.
     * Hashtable.put throws on a null value, so maskedNickname must not be null.
     */
    private LeaderBoardEntry makeRankEntry(String maskedNickname, int rank, long score, int playerId) {
        Hashtable<String, Object> fields = new Hashtable<String, Object>();
        fields.put("MaskedNickname", maskedNickname);
        fields.put("Rank", rank);
        fields.put("Score", score);
        fields.put("PlayerId", playerId);
        return new LeaderBoardEntry(new ConfigReader(fields));
    }

    /**
     * Adds 30000 ms of booster time for the given type. If the profile's booster list for the
     * current time already holds that type, every booster of that type is extended by 30 s.
     * Otherwise a new booster of that type is added, ending 30 s from now. Example: a TimeBonus
     * booster ending at now+10 s becomes now+40 s. The list, changed either way, is written back
     * to the profile.
     */
    private void addTimedBooster(final Booster.BoosterType boosterType) {
        List<Booster> list = this.userData.getBoostersAbove(System.currentTimeMillis());
        boolean typeActive = CollectionUtils.anyMatch(list, new Function<Boolean, Booster>(){

            @Override
            public Boolean apply(Booster booster) {
                return booster.getType() == boosterType;
            }
        });
        if (typeActive) {
            CollectionUtils.forEach(list, new ValueConsumer<Booster>(){

                @Override
                public void accept(Booster booster) {
                    if (booster.getType() == boosterType) {
                        booster.setEndTime(booster.getEndTime() + 30000L);
                    }
                }
            });
        } else {
            list.add(new Booster(boosterType, 2, System.currentTimeMillis() + 30000L));
        }
        this.userData.setBoosters(list);
    }

    /**
     * Builds one claimable bonus per CampaignType and saves them into the user bar model. It then
     * starts the bonus listener task, whose finalizer closes this popup when it completes. The
     * pending fetch on the model is cancelled before the fake list is saved.
     */
    private void grantAllBonuses() {
        UserComponent userComponent = (UserComponent)this.getComponent(UserComponent.COMPONENT_KEY);
        ClaimableBonusModel claimableBonusModel = userComponent.getModelsProvider().getUserBarModel();
        claimableBonusModel.cancelFetch();
        // reduce threads one ArrayList through every CampaignType value. Each step appends a
        // message and returns the same list.
        List list = CollectionUtils.reduce(CampaignMessage.CampaignType.values(), new Reducer<List<CampaignMessage>, CampaignMessage.CampaignType>(){

            @Override
            public List<CampaignMessage> reduce(List<CampaignMessage> list, CampaignMessage.CampaignType campaignType) {
                CampaignMessage campaignMessage = new CampaignMessage();
                campaignMessage.type = campaignType;
                // For a non-negative draw this yields 1000 to 20999 ms. For example, a draw of
                // 45000 gives 45000 % 20000 + 1000 = 6000.
                campaignMessage.durationMillis = RandomUtil.nextInt() % 20000L + 1000L;
                campaignMessage.sortOrder = -1;
                // Each campaign type appears once in the saved list.
                list.add(campaignMessage);
                return list;
            }
        }, new ArrayList());
        // The finalizer only runs once the listener task has completed, so the popup stays open
        // until then.
        claimableBonusModel.saveBonuses(list);
        BonusUtils.createBonusListener(this.getLobby().getModels().getAppState(), claimableBonusModel).setFinalizer(new Runnable(){

            @Override
            public void run() {
                StateCheats.this.closePopup();
            }
        }).start();
    }

    /**
     * Plays a video ad for the given placement. Only LevelUp passes a fixed second argument to
     * PlayOptions, and every other placement passes null there. The success handler only logs a
     * non-null result.
     */
    private void playUnityVideo(PlacementType placementType) {
        VideoAdProvider.PlayOptions playOptions = new VideoAdProvider.PlayOptions(null, placementType == PlacementType.LevelUp ? "666" : null);
        this.getAppController().getVideoAdManager().play(placementType, playOptions).setSuccessHandler(new ValueConsumer<VideoAdProvider.ShowResult>(){

            @Override
            public void accept(VideoAdProvider.ShowResult showResult) {
                if (showResult != null) {
                    LogFacade.info("State of the video ad : " + showResult.toString());
                }
            }
        }).start();
    }

    // Advances a running sweep to its next screen once the previously shown one has closed.
    @Override
    public void onResume2(int fromState, Object data) {
        super.onResume2(fromState, data);
        // Branch order sets priority: a VIP sweep that has not reached its last tier wins, then
        // the language sweep, then race types, event types and reward steps. Only one sweep
        // advances per resume. When nothing is running, or a VIP sweep just showed its last tier,
        // the last branch resets the VIP and race sweep state.
        if (this.vipSweep && !this.vipSweepLast) {
            ++this.vipTier;
            this.runSelectedCheat();
        } else if (this.languageSweepRunning) {
            // Each language step starts with no VIP tier pending, so a VIP *_ALL cheat run inside
            // the sweep begins again from its first tier.
            this.vipTier = -1;
            this.runLanguageSweep();
        } else if (this.raceSweep) {
            // Moves to the next RaceType by ordinal. runSelectedCheat clears raceSweep and
            // raceType when Special is shown, so this step is not reached after Special.
            this.raceType = Race.RaceType.values()[this.raceType.ordinal() + 1];
            this.runSelectedCheat();
        } else if (this.eventSweep) {
            // Moves to the next EventType by ordinal. RACE_SCORE_ALL_EVENTS clears eventSweep and
            // raceMode once WinXStreak is shown.
            this.raceMode = Race.EventType.values()[this.raceMode.ordinal() + 1];
            this.runSelectedCheat();
        } else if (this.rewardSweep) {
            // Steps through reward levels. For example, the first run sets step 1, resumes raise
            // it to 2, 3 and 4, and the run at step 4 clears rewardSweep. makeRaceScore resets the
            // step to -1, so exactly four screens appear.
            ++this.raceRewardStep;
            this.runSelectedCheat();
        } else {
            this.eventSweep = false;
            this.raceSweep = false;
            this.vipSweep = false;
            this.vipSweepLast = false;
            this.vipTier = -1;
        }
    }

    /**
     * Shows the selected cheat once per language. Each call sets the locale in the settings and in
     * the app, then runs the cheat after a 400 ms delay and only then advances the index. The next
     * call comes from onResume2 when the opened screen closes. With twelve languages, calls use
     * indices 0 to 11, and the thirteenth finds 12 and ends the sweep, resetting the index to 0.
     */
    private void runLanguageSweep() {
        if (this.selectedLanguageIndex >= languageCodes.length) {
            this.languageSweepRunning = false;
            this.selectedLanguageIndex = 0;
            return;
        }
        // The settings and the app both get the same language and country pair, so the screen
        // opened after the delay renders in that language.
        this.cheatSettings.setLocale(languageCodes[this.selectedLanguageIndex], countryCodes[this.selectedLanguageIndex]);
        this.getAppController().setLanguage(languageCodes[this.selectedLanguageIndex], countryCodes[this.selectedLanguageIndex]);
        this.getLobby().getController().getScheduler().schedule(this, new Runnable(){

            @Override
            public void run() {
                StateCheats.this.runSelectedCheat();
                StateCheats.this.selectedLanguageIndex = StateCheats.this.selectedLanguageIndex + 1;
            }
        }, 400L);
    }

    /**
     * Runs the action last picked in the state list, or does nothing if no pick was made. The
     * stored index is mapped to a name through the filtered state list and back to a CheatAction
     * by valueOf. Most cases open one screen with mocked arguments, and the *_ALL cases also
     * advance sweep fields that onResume2 reads. Actions with no case print a notice to standard
     * output.
     */
    private void runSelectedCheat() {
        if (this.selectedCheatIndex != null) {
            CheatAction cheatAction = CheatAction.valueOf(this.cheatSettings.getCheatStates()[this.selectedCheatIndex]);
            // Fetched before the switch because the LOGIN and LOGIN_TROUBLE cases both use it.
            LoginComponent loginComponent = (LoginComponent)this.getComponent(LoginComponent.COMPONENT_KEY);
            switch (cheatAction) {
                case RACE_RULES_TOTAL_WIN: 
                case RACE_RULES_BIG_WIN: 
                case RACE_RULES_BIG_WINNER: 
                case RACE_RULES_NUMBER_OF_SPINS: 
                case RACE_RULES_WIN_STREAK: 
                case RACE_RULES_WIN_X_STREAK: {
                    // Each of the six race-rule actions picks a random period from rulePeriods and
                    // maps itself to one EventType. makeRace then builds a race whose scoring
                    // rules depend on that type.
                    Random random = new Random();
                    String period = rulePeriods[random.nextInt(rulePeriods.length)];
                    Race.EventType eventType = null;
                    switch (cheatAction) {
                        case RACE_RULES_TOTAL_WIN: {
                            eventType = Race.EventType.TotalWin;
                            break;
                        }
                        case RACE_RULES_BIG_WIN: {
                            eventType = Race.EventType.BigWin;
                            break;
                        }
                        case RACE_RULES_BIG_WINNER: {
                            eventType = Race.EventType.BigWinner;
                            break;
                        }
                        case RACE_RULES_NUMBER_OF_SPINS: {
                            eventType = Race.EventType.NrOfSpins;
                            break;
                        }
                        case RACE_RULES_WIN_STREAK: {
                            eventType = Race.EventType.WinStreak;
                            break;
                        }
                        case RACE_RULES_WIN_X_STREAK: {
                            eventType = Race.EventType.WinXStreak;
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    this.stateOwner.openRacesRules(this.makeRace(period, eventType));
                    break;
                }
                case TIME_BONUS_ANIM: {
                    // Pops states of category -1001 using the first-equal mode. It then scans the
                    // lobby state's events, and the first TimedBonusState found is completed with
                    // the claim action. The loop stops after that one.
                    this.getStateManager().popStateToCategory(-1001, com.rennonex.app.mvc.states.StateMachine.POP_TYPE_FIRST_EQUAL, null);
                    Iterator iterator = this.getStateManager().getState(LobbyNavigator.StateKeys.LOBBY).getEvents().iterator();
                    while (iterator.hasNext()) {
                        Object widget = iterator.next();
                        if (widget instanceof TimedBonusState) {
                            ((TimedBonusState)widget).onComplete(TimedBonusComponent.TimedBonusActions.CLAIM_TIMED_BONUS, null);
                            break;
                        }
                    }
                    break;
                }
                case WELCOME_SCREEN: {
                    this.getLobby().getNavigator().open(LoginComponent.StateIds.WELCOME, "cheated");
                    break;
                }
                case COMPENSATION_BONUS: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.GENERIC_BONUS, this.makeBonus(CampaignMessage.CampaignType.Compensation, 1500000000L));
                    break;
                }
                case MEMBER_GETS_MEMBER_BONUS: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.GENERIC_BONUS, this.makeBonus(CampaignMessage.CampaignType.MemberGetsMember, 500000000L));
                    break;
                }
                case VIDEO_BONUS_UNITY: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.GENERIC_BONUS, this.makeBonus(CampaignMessage.CampaignType.VideoAdLobby, 500000000L));
                    break;
                }
                case VIDEO_BONUS_FYBER: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIDEO_WATCHED, "mock_no");
                    break;
                }
                case VIDEO_LIMIT_WARNING: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING, "mock_no");
                    break;
                }
                case VIDEO_LIMIT_WARNING_BLACK: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIDEO_LIMIT_WARNING, "mock_black");
                    break;
                }
                case FYBER_TEST: {
                    if (this.getAppController().getUserSettings().getVideoAdProvider() == AppConfig.VideoAdProvider.FYBER) {
                        VideoAdProvider.PlayOptions playOptions = new VideoAdProvider.PlayOptions(null, null);
                        playOptions.enabled = true;
                        this.getAppController().getVideoAdManager().play(null, playOptions).start();
                    }
                    break;
                }
                case OUT_OF_CREDITS: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.OUT_OF_CREDITS, null);
                    break;
                }
                case WHATS_NEW: {
                    MobileCoreContent.createWhatsNewTaskWithOptions(this.getAppController(), this.getLobby().getModels().getAppNewsModel(), true).then(MobileCoreContent.createSocialPromoTask(this.getAppController(), this.getLobby().getModels().getAppNewsModel())).setFinalizer(new Runnable(){

                        @Override
                        public void run() {
                            StateCheats.this.getLobby().openWhatsNew();
                        }
                    }).start();
                    break;
                }
                case LEVEL_UP_BONUS: {
                    // Zeroes the default, minimum and maximum bet and clears the new-max-bet value
                    // before the level-up bonus screen opens.
                    this.userData.setDefaultBetValue(0);
                    this.userData.setMinBetValue(0);
                    this.userData.setMaxBetValue(0);
                    this.getLobby().getModels().getLevelUpModel().clearNewMaxBetValue();
                    this.getStateManager().open(LobbyNavigator.StateKeys.LEVEL_UP_BONUS, this.makeBonus(CampaignMessage.CampaignType.LevelUp, 5555L));
                    break;
                }
                case LEVEL_UP_BONUS_ENHANCED: {
                    this.userData.setDefaultBetValue(0);
                    this.userData.setMinBetValue(0);
                    // Only the max bet gets a random value. If nextIntBelow(100000) returns 0 to
                    // 99999, the max bet lands between 100 and 100099.
                    this.userData.setMaxBetValue(RandomUtil.nextIntBelow(100000) + 100);
                    this.getStateManager().open(LobbyNavigator.StateKeys.LEVEL_UP_BONUS, this.makeBonus(CampaignMessage.CampaignType.LevelUp, 6000L));
                    break;
                }
                case TIMED_COINPACK_VIP_NONE: {
                    // Four packs with value 9 and prices 8, 9, 10 and 11, back to back for 25 s
                    // each. They use price minimum 5 and bonus 1, and the VIP tier is NONE.
                    this.addCoinPacks(RankTier.NONE, 9, 8L, 5, 1, 4);
                    break;
                }
                case TIMED_COINPACK_VIP_BLACK: {
                    // A single pack with value 9999, price minimum 99 and bonus 9999 at the BLACK
                    // tier.
                    this.addCoinPacks(RankTier.BLACK, 9999, 888000000000L, 99, 9999, 1);
                    break;
                }
                case NEXT_LEVEL_INFO: {
                    this.getStateManager().open(LobbyNavigator.StateKeys.NEXT_LEVEL_INFO, "mock");
                    break;
                }
                case PURCHASE_SUCCESS: {
                    ((CoinShopComponent)this.getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getShopModel().setPurchaseResult(Long.valueOf(650000000000L), "+ 450", 450);
                    ((CoinShopComponent)this.getComponent(CoinShopComponent.COMPONENT_KEY)).showPurchaseSuccess();
                    break;
                }
                case COIN_SHOP: {
                    ((CoinShopComponent)this.getComponent(CoinShopComponent.COMPONENT_KEY)).openShop(CoinShopComponent.ShopTabType.COINSHOP, false);
                    break;
                }
                case BOOSTER_SHOP: {
                    this.getStateManager().open(CoinShopComponent.ShopStateTypes.SHOP, CoinShopComponent.ShopTabType.BOOSTERSHOP);
                    break;
                }
                case UPGRADE_ACCOUNT_REMINDER: {
                    this.getLobby().openUpgradeAccountReminder();
                    break;
                }
                case STAMP_INFO: {
                    this.getLobby().getDocument();
                    break;
                }
                case STAMP_COLLECTED: {
                    ((CoinShopComponent)this.getComponent(CoinShopComponent.COMPONENT_KEY)).showStampCollected();
                    break;
                }
                case CONNECTION_LOST: {
                    // The message ends with the abbreviated class name after " #", and the single
                    // button uses the upper-cased localized retry text.
                    MessageBoxService.builder().setMessage(this.localize("loc_network_error") + ClassNameAbbreviator.abbreviate(this.getClass(), " #")).setTitle(this.localize("loc_error")).addButton(this.localize("loc_retry").toUpperCase(), -1).show();
                    break;
                }
                case PURCHASE_FAIL: {
                    MessageBoxService.builder().setTitle(this.localize("loc_purchase_error_title")).setMessage(this.localize("loc_purchase_error_message")).addButton(this.localize("loc_ok").toUpperCase(), -1).show();
                    break;
                }
                case MULTIPLE_LOGIN: {
                    MessageBoxService.builder().setTitle(this.localize(MULTIPLE_LOGINS_TITLE)).setMessage(this.localize(MULTIPLE_LOGINS_MESSAGE)).addButton(this.localize(MESSAGE_OK_TEXT).toUpperCase(), -1).show();
                    break;
                }
                case WELCOME_BONUS_REGISTER: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.WELCOME_BONUS, this.makeBonus(CampaignMessage.CampaignType.SOI, 4321L));
                    break;
                }
                case WELCOME_BONUS_GUEST: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.WELCOME_BONUS, this.makeBonus(CampaignMessage.CampaignType.StartMoney, 1234L));
                    break;
                }
                case CONFIRM_EMAIL_BONUS: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.WELCOME_BONUS, this.makeBonus(CampaignMessage.CampaignType.DOI, 12345L));
                    break;
                }
                case PUSH_NOTIFICATIONS_TIMEBONUS: {
                    this.getLobby().openNotificationReminder(new StateNotificationReminder.ReminderInfo(StateNotificationReminder.ReminderInfo.ReminderType.TimeBonusReminder, 0));
                    break;
                }
                case PUSH_NOTIFICATIONS_SHOPBONUS: {
                    this.getLobby().openNotificationReminder(new StateNotificationReminder.ReminderInfo(StateNotificationReminder.ReminderInfo.ReminderType.ShopBonusReminder, 0));
                    break;
                }
                case UNFINISHED_SESSION: {
                    this.getLobby().getNavigator().open(GameListComponent.ViewStates.UNFINISHED_SESSION, "mock");
                    break;
                }
                case DAILY_BONUS_LOBBY: {
                    // Returns without any changes while state -1003 is active.
                    if (this.getStateManager().isStateActive(-1003)) break;
                    // Saves ten values, two entries in a table (day1 → 1, day2 → 2) and the other
                    // fixed arguments into the daily-bonus model. It then posts a DAILY_BONUS
                    // message to the lobby queue and closes this popup, so the bonus appears in
                    // the lobby.
                    this.stateOwner.getDailyBonusModel().saveValues(new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 0, 1, new Hashtable<String, Integer>(){
                        {
                            this.put("day1", 1);
                            this.put("day2", 2);
                        }
                    }, 1L);
                    this.getLobby().getModels().getAppState().postMessageTo(AppStateModel.MessageType.DAILY_BONUS, AppStateModel.MessageQueueType.LOBBY);
                    this.closePopup();
                    break;
                }
                case DAILY_BONUS_APPSTART: {
                    // Only sets a flag for the next app start and closes the popup. Nothing is
                    // shown right now.
                    this.getAppController().getPlatformSettings().setShowDailyBonus(true);
                    this.closePopup();
                    break;
                }
                case DAILY_BONUS_USERSWITCH: {
                    // Only sets a flag for the next login and closes the popup.
                    this.getAppController().getPlatformSettings().setShowDailyBonusAfterNextLogin(true);
                    this.closePopup();
                    break;
                }
                case DAILY_BONUS_CONFIRMATION: {
                    AppCheats.applyDefaultRaceConfig(this.stateOwner.getDailyBonusModel());
                    this.getStateManager().open(LobbyNavigator.StateKeys.DAILY_BONUS_CONFIRMATION, null);
                    break;
                }
                case REGISTER: {
                    UserFunController userFunController = (UserFunController)this.getComponent(UserFunController.COMPONENT_KEY);
                    userFunController.onLogin((AbortableEventListener)null);
                    break;
                }
                case STAMPCARD_COMPLETED_POPUP: {
                    // Built inline rather than with makeBonus, so sortOrder is not set to -1 here.
                    CampaignMessage campaignMessage = new CampaignMessage();
                    campaignMessage.type = CampaignMessage.CampaignType.Stampcard;
                    campaignMessage.durationMillis = 100000L;
                    this.getStateManager().open(LobbyNavigator.StateKeys.GENERIC_BONUS, campaignMessage);
                    break;
                }
                case XPUSH_INBOX: {
                    this.getAppController().getSessionTracker().reset();
                    break;
                }
                case RACE_SCORE_ALL_REWARDS: {
                    // Starts the reward sweep at step 1 on the first run. At step 4 it clears
                    // rewardSweep, so onResume2 stops after this screen.
                    if (this.raceRewardStep == -1) {
                        this.rewardSweep = true;
                        this.raceRewardStep = 1;
                    } else if (this.raceRewardStep == 4) {
                        this.rewardSweep = false;
                    }
                    RaceRewardData raceRewardData = this.makeRaceScore(this.raceType, this.raceMode, this.raceRewardStep, null);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.RACES_SCORE, raceRewardData);
                    break;
                }
                case RACE_SCORE_ALL_EVENTS: {
                    // raceMode null means idle. The first run starts at TotalWin. Reaching
                    // WinXStreak shows that event, then clears raceMode and eventSweep, which
                    // stops onResume2 from stepping further.
                    if (this.raceMode == null) {
                        this.eventSweep = true;
                        this.raceMode = Race.EventType.TotalWin;
                    } else if (this.raceMode == Race.EventType.WinXStreak) {
                        this.eventSweep = false;
                    }
                    // Every event type is shown with the full step-4 reward and "xp" as the last
                    // argument. The current raceType is passed too, and makeRaceScore turns null
                    // into Flash.
                    RaceRewardData raceRewardData = this.makeRaceScore(this.raceType, this.raceMode, 4, "xp");
                    if (!this.eventSweep) {
                        this.raceMode = null;
                    }
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.RACES_SCORE, raceRewardData);
                    break;
                }
                case RACE_SCORE_ALL_RACES: {
                    // raceType null means idle. The first run starts at Flash. Reaching Special
                    // shows that type, then clears raceType and raceSweep, which stops onResume2
                    // from stepping further.
                    if (this.raceType == null) {
                        this.raceSweep = true;
                        this.raceType = Race.RaceType.Flash;
                    } else if (this.raceType == Race.RaceType.Special) {
                        this.raceSweep = false;
                    }
                    RaceRewardData raceRewardData = this.makeRaceScore(this.raceType, Race.EventType.TotalWin, 4, null);
                    if (!this.raceSweep) {
                        this.raceType = null;
                    }
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.RACES_SCORE, raceRewardData);
                    break;
                }
                case RACE_SCORE: {
                    // A single score screen with Flash, TotalWin and step 4. Step 4 also makes
                    // makeRaceScore reset raceRewardStep to -1.
                    RaceRewardData raceRewardData = this.makeRaceScore(Race.RaceType.Flash, Race.EventType.TotalWin, 4, null);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.RACES_SCORE, raceRewardData);
                    break;
                }
                case RACES_INFO: {
                    // Enables mock max race rewards before opening race information. The flag
                    // stays set afterwards.
                    this.cheatSettings.setMockMaxRaceRewards(true);
                    this.getLobby().showRacesInformation(null, this);
                    break;
                }
                case VIP_ADVANTAGES: {
                    // Random tier: nextInt(7) gives indices 0 to 6 during the language sweep,
                    // otherwise nextInt(8) gives 0 to 7. Points fall between 0 and index × 3000.
                    // For example, index 2 draws from nextInt(6001), so 0 to 6000. A null tier
                    // from fromIndex gets 0 points.
                    RankTier rankTier = RankTier.fromIndex(new Random().nextInt(this.languageSweepRunning ? 7 : 8));
                    int points = rankTier != null ? new Random().nextInt(rankTier.getIndex() * 3000 + 1) : 0;
                    VipStatus vipStatus = new VipStatus(rankTier, points, "2020-04-30T22:00:00Z", 20000, 20);
                    this.userData.setVipStatus(vipStatus);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
                    break;
                }
                case VIP_ADVANTAGES_ALL: {
                    // Shows tiers 0 to 7 in turn, eight screens. vipSweepLast turns true at tier
                    // 7, and onResume2 then resets the sweep instead of incrementing.
                    if (this.vipTier == -1) {
                        this.vipSweep = true;
                        this.vipTier = 0;
                    }
                    this.vipSweepLast = this.vipTier == 7;
                    RankTier rankTier = RankTier.fromIndex(this.vipTier);
                    int points = rankTier != null ? new Random().nextInt(rankTier.getIndex() * 3000 + 1) : 0;
                    VipStatus vipStatus = new VipStatus(rankTier, points, "2020-04-30T22:00:00Z", 20000, 200);
                    this.userData.setVipStatus(vipStatus);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
                    break;
                }
                case VIP_ADVANTAGES_CURRENT: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
                    break;
                }
                case VIP_UPGRADE: {
                    // A random tier from 1 to 7, so the upgrade screen never shows tier 0.
                    RankTier rankTier = RankTier.fromIndex(new Random().nextInt(7) + 1);
                    VipStatus vipStatus = new VipStatus(rankTier, 3456, "2020-09-30T22:00:00Z", 123, 400);
                    this.userData.setVipStatus(vipStatus);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_LEVEL_UP, new VipNotification(null, "vipLevelUpgraded", "", "", null));
                    break;
                }
                case VIP_UPGRADE_ALL: {
                    // Walks tiers 1 to 7, seven screens, stopping after tier 7.
                    if (this.vipTier == -1) {
                        this.vipSweep = true;
                        this.vipTier = 1;
                    }
                    this.vipSweepLast = this.vipTier == 7;
                    this.userData.setVipStatus(new VipStatus(RankTier.fromIndex(this.vipTier), 3456, null, 123, 600));
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_LEVEL_UP, new VipNotification(null, "vipLevelUpgraded", "", "", null));
                    break;
                }
                case VIP_DOWNGRADE: {
                    // A random tier from 0 to 6 with fixed points.
                    this.userData.setVipStatus(new VipStatus(RankTier.fromIndex(new Random().nextInt(7)), 3456, null, 123, 1));
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_LEVEL_DOWN, new VipNotification(null, "vipLevelDowngraded", "", "", null));
                    break;
                }
                case VIP_DOWNGRADE_ALL: {
                    // Walks tiers 0 to 6 and marks tier 6 as last, so seven screens appear.
                    if (this.vipTier == -1) {
                        this.vipSweep = true;
                        this.vipTier = 0;
                    }
                    this.vipSweepLast = this.vipTier == 6;
                    this.userData.setVipStatus(new VipStatus(RankTier.fromIndex(this.vipTier), 432, null, 123, 1));
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_LEVEL_DOWN, new VipNotification(null, "vipLevelDowngraded", "", "", null));
                    break;
                }
                case VIP_DOWNGRADE_WARN: {
                    // A random tier from 1 to 7 with zero points, shown through the downgrade
                    // screen with the warning key "vipLevelDowngrade".
                    this.userData.setVipStatus(new VipStatus(RankTier.fromIndex(new Random().nextInt(7) + 1), 0, null, 123, 144));
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_LEVEL_DOWN, new VipNotification(null, "vipLevelDowngrade", "", "", null));
                    break;
                }
                case VIP_DOWNGRADE_WARN_ALL: {
                    // Walks tiers 1 to 7 and stops after 7.
                    if (this.vipTier == -1) {
                        this.vipSweep = true;
                        this.vipTier = 1;
                    }
                    this.vipSweepLast = this.vipTier == 7;
                    this.userData.setVipStatus(new VipStatus(RankTier.fromIndex(this.vipTier), 34, null, 123, 1000));
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.VIP_LEVEL_DOWN, new VipNotification(null, "vipLevelDowngrade", "", "", null));
                    break;
                }
                case DATE: {
                    // Opens a date picker with localized OK and cancel labels. A non-null chosen
                    // date is logged.
                    new StaticDatePicker().createDatePicker(this.localize("loc_ok"), this.localize("loc_cancel")).setSuccessHandler(new ValueConsumer<Date>(){

                        @Override
                        public void accept(Date date) {
                            if (date != null) {
                                LogFacade.info(date.toString());
                            }
                        }
                    }).start();
                    break;
                }
                case POLICY_UPDATE_GTC: 
                case POLICY_UPDATE_PROF: 
                case POLICY_UPDATE_PROMO: 
                case POLICY_UPDATE_GTC_PROMO: 
                case POLICY_UPDATE_PROMO_PROF: 
                case POLICY_UPDATE_ALL: {
                    // Each policy action sets a subset of three flags. GTC comes from GTC,
                    // GTC_PROMO and ALL. PROMO comes from PROMO, GTC_PROMO, PROMO_PROF and ALL.
                    // PROF comes from PROF, PROMO_PROF and ALL. For example,
                    // POLICY_UPDATE_PROMO_PROF gives (false, true, true).
                    boolean gtc = cheatAction == CheatAction.POLICY_UPDATE_GTC || cheatAction == CheatAction.POLICY_UPDATE_GTC_PROMO || cheatAction == CheatAction.POLICY_UPDATE_ALL;
                    boolean promo = cheatAction == CheatAction.POLICY_UPDATE_PROMO || cheatAction == CheatAction.POLICY_UPDATE_GTC_PROMO || cheatAction == CheatAction.POLICY_UPDATE_PROMO_PROF || cheatAction == CheatAction.POLICY_UPDATE_ALL;
                    boolean prof = cheatAction == CheatAction.POLICY_UPDATE_PROF || cheatAction == CheatAction.POLICY_UPDATE_PROMO_PROF || cheatAction == CheatAction.POLICY_UPDATE_ALL;
                    this.getLobby().showPolicyUpdate(gtc, promo, prof, null, false);
                    break;
                }
                case WIDGET_TEST: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.WIDGET_TEST, null);
                    break;
                }
                case SETTINGS: {
                    this.getLobby().restart();
                    break;
                }
                case LOGIN: {
                    // Starts a login with a listener whose two callbacks are empty, so both
                    // success and error are ignored here.
                    loginComponent.login(new AbortableEventListener(){

                        @Override
                        public void onError(int taskId, int errorCode, String errorMessage) {
                        }

                        @Override
                        public void onComplete(int eventId, Object payload) {
                        }
                    });
                    break;
                }
                case LOGIN_TROUBLE: {
                    loginComponent.showLoginTrouble();
                    break;
                }
                case FORGOT_PASSWORD: {
                    this.getStateManager().open(LoginComponent.StateIds.FORGOT_PASSWORD, null);
                    break;
                }
                case UPDATE_SECURITY_QUESTION: {
                    this.getStateManager().open(UserFunController.StateIds.UPDATESECURITYQUESTION, null);
                    break;
                }
                case UPDATE_EMAIL: {
                    this.getStateManager().open(UserFunController.StateIds.UPDATEEMAIL, null);
                    break;
                }
                case UPDATE_PASSWORD: {
                    this.getStateManager().open(UserFunController.StateIds.UPDATEPASSWORD, null);
                    break;
                }
                case HIGHROLLER_BALANCE_WARNING: {
                    this.getStateManager().open(LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING, null);
                    break;
                }
                case FREE_SPINS_USER_CONFIRMATION: {
                    // A package that expires 600000 ms, ten minutes, after now.
                    FreespinsModel.FreespinPackage freespinPackage = new FreespinsModel.FreespinPackage(0, ClientAction.START_GAME, 99, new Date(new Date().getTime() + 600000L), 110);
                    StateFreeSpinsUserConfirmation.SpinOffer spinOffer = new StateFreeSpinsUserConfirmation.SpinOffer(freespinPackage, null);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION, spinOffer);
                    break;
                }
                case FREE_SPINS_FINISHED: {
                    // Picks 0 or 123 remaining spins with equal chance, so both screen variants
                    // can be seen.
                    int spinsLeft = new Random().nextInt(2) == 0 ? 0 : 123;
                    StateFreeSpinsFinished.SpinResult spinResult = new StateFreeSpinsFinished.SpinResult(123456789L, 99, spinsLeft);
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.FREE_SPINS_FINISHED, spinResult);
                    break;
                }
                case APP_UPDATE_FORCED_CLOSE: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.UPDATE_APP, "cheat");
                    break;
                }
                case APP_UPDATE_OPTIONAL: {
                    this.getLobby().openUpdateApp();
                    break;
                }
                case LEVEL_UP: {
                    // Closes the popup and clears the new-max-bet flag. It then dispatches 80
                    // level-up events in a row, with counts 100 to 179.
                    this.closePopup();
                    this.getLobby().getModels().getLevelUpModel().set("newMaxBetValue", false);
                    for (int i = 0; i < 80; ++i) {
                        this.getStateManager().dispatchEvent(TargetCount.of(this.makeBonus(CampaignMessage.CampaignType.LevelUp, 1000000L), i + 100));
                    }
                    break;
                }
                case LEVEL_UP_WITH_MAXBET: {
                    this.closePopup();
                    // Sets the new-max-bet flag before dispatching a single level-up event with
                    // count 999.
                    this.getLobby().getModels().getLevelUpModel().set("newMaxBetValue", true);
                    this.getStateManager().dispatchEvent(TargetCount.of(this.makeBonus(CampaignMessage.CampaignType.LevelUp, 1000000L), 999));
                    break;
                }
                case CHALL_RULES_SPIN: {
                    this.showChallengeRules(Challenge.ChallengeGoalType.SpinXTimes);
                    break;
                }
                case CHALL_RULES_WINSPIN: {
                    this.showChallengeRules(Challenge.ChallengeGoalType.WinXTimes);
                    break;
                }
                case CHALL_RULES_TOTALSTAKE: {
                    this.showChallengeRules(Challenge.ChallengeGoalType.StakeXTwists);
                    break;
                }
                case CHALL_RULES_TOTALWIN: {
                    this.showChallengeRules(Challenge.ChallengeGoalType.WinXTwists);
                    break;
                }
                case CHALL_RULES_TYPE_A: {
                    this.showChallengeRules(Challenge.ChallengeGoalType.Unknown);
                    break;
                }
                case CHALL_INFORMATION: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.CHALLENGES_INFORMATION, null);
                    break;
                }
                case CHALL_COMPLETE: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.CHALLENGES_COMPLETE, null);
                    break;
                }
                case CHALL_MSTONE_COMPLETE: {
                    this.triggerChallengeMilestone(false);
                    break;
                }
                case FADEIN_SHOW_3_MESSAGES: {
                    // All three banners use a range from now − 10,000,000 ms to now + 100,000,000
                    // ms. Match3 is passed null instead. The three are scheduled one after
                    // another.
                    GameInfo.Range range = new GameInfo.Range(System.currentTimeMillis() - 10000000L, System.currentTimeMillis() + 100000000L, 30, 50);
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.FeaturedXP, range);
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.FeaturedMaxbet, range);
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.Match3, null);
                    break;
                }
                case FADEIN_FEATURED_MAXBET: {
                    GameInfo.Range range = new GameInfo.Range(System.currentTimeMillis() - 10000000L, System.currentTimeMillis() + 100000000L, 30, 0);
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.FeaturedMaxbet, range);
                    break;
                }
                case FADEIN_FEATURED_XP: {
                    GameInfo.Range range = new GameInfo.Range(System.currentTimeMillis() - 10000000L, System.currentTimeMillis() + 100000000L, 30, 0);
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.FeaturedXP, range);
                    break;
                }
                case FADEIN_HIGHROLLER: {
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.Highroller, null);
                    break;
                }
                case FADEIN_LINKED_JACKPOT: {
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.LinkedJackpot, null);
                    break;
                }
                case FADEIN_MATCH3: {
                    this.showFeaturedAnimation(StateGTAGame.FeatureType.Match3, null);
                    break;
                }
                case CHALL_LAST_MSTONE_COMPLETE: {
                    this.triggerChallengeMilestone(true);
                    break;
                }
                case BOOSTER_ACTIVATED: {
                    this.stateOwner.openBoosterActivated(Booster.BoosterType.Xp);
                    break;
                }
                case BOOSTER_EXPIRED: {
                    this.stateOwner.openBoosterExpired(Booster.BoosterType.Xp);
                    break;
                }
                case CONSENT_REMINDER: {
                    this.getLobby().getNavigator().open(LobbyNavigator.StateKeys.CONSENT_REMINDER, null);
                    break;
                }
                case VALUE_PICKER: {
                    // Splitting on commas gives ten items, and each item after the first keeps its
                    // leading space. Picking one logs "index=>value", and cancelling logs
                    // "cancelled".
                    ValuePicker.newBuilder().setTitle("Test Title").setMessage("This is a sub-title. A very long subtitle actually.").setItems("Lorem ipsum dolor sit amet, consetetur sadipscing elitr, sed diam nonumy eirmod tempor, invidunt ut labore et dolore, magna aliquyam erat, sed diam voluptua, At vero eos et accusam et, justo duo dolores, et ea rebum, Stet clita".split(",")).pickValue(this.getStateManager()).setSuccessHandler(new ValueConsumer<ValuePair<Integer, Object>>(){

                        @Override
                        public void accept(ValuePair<Integer, Object> picked) {
                            if (picked != null) {
                                LogFacade.info(String.valueOf(picked.first) + "=>" + picked.second);
                            }
                        }
                    }).setErrorHandler(new ValueCallback(){

                        @Override
                        public void onValue(Object value, String cause) {
                            LogFacade.info("cancelled");
                        }
                    }).start();
                    break;
                }
                case RATE_THE_APP: {
                    this.getLobby().close();
                    break;
                }
                case ORIENTATION_TEST: {
                    this.getStateManager().open(LobbyNavigator.StateKeys.ORIENTATION_TEST, null);
                    break;
                }
                case CONFIRM_GAME_DL: {
                    GameActions.showDownloadConfirm(1047527424L, this.getAppController().getStringLookup(), null);
                    break;
                }
                case CONFIRM_ICON_DL_STARTUP: {
                    this.getLobby().setBalance(1047527424L);
                    break;
                }
                case CONFIRM_ICON_DL_SETTINGS: {
                    this.getLobby().openIconDownloadPrompt(116391936L, new IconDownloadManager(null, null));
                    break;
                }
                default: {
                    System.out.println("behaviour not implemented");
                    break;
                }
            }
        }
    }

    /**
     * Closes the popup first. If a game state exists, the mocked reward notification is posted on
     * the app event bus with the given finality. Otherwise the generic reward state opens, and its
     * data is always built with isFinal false.
     */
    private void triggerChallengeMilestone(boolean isFinal) {
        this.closePopup();
        if ((StateGameBase)this.getStateManager().getState(LobbyNavigator.StateKeys.GAME) != null) {
            this.getAppController().getEventBus().post(StateCheats.makeMockedResponse(isFinal));
        } else {
            this.getStateManager().open(LobbyNavigator.StateKeys.GENERIC_REWARD, StateCheats.makeMockedResponse(false));
        }
    }

    /**
     * Does nothing unless the game state is open. It closes the popup, then sets the current
     * game's category before building the banner, so the banner reads that category. The banner is
     * scheduled on the game state with no delay.
     */
    private void showFeaturedAnimation(StateGTAGame.FeatureType featureType, GameInfo.Range range) {
        if (this.getStateManager().isOpen(LobbyNavigator.StateKeys.GAME)) {
            this.closePopup();
            StateGTAGame stateGTAGame = (StateGTAGame)this.getStateManager().getState(LobbyNavigator.StateKeys.GAME);
            if (stateGTAGame != null) {
                GameInfo gameInfo = this.getLobby().getModels().getCurrentGameModel().getGame();
                gameInfo.setCategory("enchanted_fortune");
                stateGTAGame.scheduleNotification(GameNotificationBanner.forType(this.getAppController().getStringLookup(), featureType, gameInfo, range), 0L);
            }
        }
    }

    /**
     * Builds a race score for the given type and event, defaulting null to Flash and TotalWin.
     * Reward id and twists are fixed, and the remaining rewards grow with step. raceId 52 and
     * points 13 are fixed. Any caller passing step 4 also resets raceRewardStep to -1, including
     * the single and all-races cases, which leaves the reward sweep idle.
     */
    private RaceRewardData makeRaceScore(Race.RaceType raceType, Race.EventType eventType, int step, String string) {
        if (raceType == null) {
            raceType = Race.RaceType.Flash;
        }
        if (eventType == null) {
            eventType = Race.EventType.TotalWin;
        }
        RewardInfo rewardInfo = new RewardInfo();
        rewardInfo.rewardId = -1L;
        rewardInfo.twistsAmount = 860000L;
        // The rewards add up with step. Every step gets 860000 twists. Steps 1 to 4 add 8888 VIP
        // points. Steps 3 and 4 add 100 free spins. Step 4 adds a 127-minute, 20% booster. Steps 1
        // and 2 therefore carry the same rewards.
        if (step > 0) {
            rewardInfo.vipPointsAmount = 8888;
        }
        if (step > 2) {
            rewardInfo.freeSpinsAmount = 100;
        }
        if (step > 3) {
            rewardInfo.boosterDurationMinutes = 127;
            rewardInfo.boosterPercentage = 20;
            rewardInfo.boosterType = "Time_booster_Twists";
        }
        if (step == 4) {
            this.raceRewardStep = -1;
        }
        RaceRewardData raceRewardData = new RaceRewardData(rewardInfo);
        raceRewardData.tier = raceType;
        raceRewardData.category = eventType;
        raceRewardData.raceId = 52;
        raceRewardData.points = 13;
        return raceRewardData;
    }

    /**
     * Fetches the rule text for a goal type from remote config and shows it in a web-view popup.
     * The key is "challengeRules_V3_" plus the enum name, for example
     * "challengeRules_V3_SpinXTimes". The filter asks for the device language and English. A busy
     * token is held while the request runs. Any failure ends in a localized error box.
     */
    private void showChallengeRules(Challenge.ChallengeGoalType challengeGoalType) {
        final String rulesKey = "challengeRules_V3_" + challengeGoalType.toString();
        String filter = RemoteConfigApi.buildTranslationFilter(this.getAppController().getDevice().getLanguage(), "en", rulesKey, null, null);
        RemoteConfigApi.fetchTranslationTable(this.getAppController(), filter, new ErrorCodes.ResponseCallback<Hashtable<String, Hashtable<String, String>>>(){

            @Override
            public void onResult(int result, Hashtable<String, Hashtable<String, String>> textsByLanguage, Object responseObject, String errorMessage) {
                // Only result code OK is read. Any other code skips straight to the error box.
                if (result == ErrorCodes.ResponseCallback.OK) {
                    // The result is keyed by language code. Both the device language's table and
                    // the English table are passed on, so pickLocalizedRule can fall back.
                    Hashtable<String, String> deviceLanguageTexts = textsByLanguage.get(StateCheats.this.getAppController().getDevice().getLanguage());
                    Hashtable<String, String> englishTexts = textsByLanguage.get("en");
                    String rule = StateCheats.this.pickLocalizedRule(rulesKey, deviceLanguageTexts, englishTexts);
                    ValuePair params = new ValuePair<>("", rule);
                    // params.first is never null, so the popup opens exactly when a rule text was
                    // found.
                    if (params.first != null && params.second != null) {
                        StateCheats.this.getAppController().getStateMachine2().open(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP, params);
                        return;
                    }
                }
                MessageBoxService.builder().setMessage(StateCheats.this.getAppController().getStringLookup().getString("loc_error_could_not_download_challenge_rules") + ClassNameAbbreviator.abbreviate(StateGenericWebviewPopup.class, " (#") + ")").setTitle(StateCheats.this.getAppController().getStringLookup().getString("loc_error")).addButton(StateCheats.this.getAppController().getStringLookup().getString("loc_ok"), -1).show();
            }
        }, this.createBusyToken(Integer.valueOf(OPERATION_FETCH_RULES)));
    }

    /**
     * Returns the device-language text when that table has the key, otherwise the English text,
     * otherwise null. For example, a device table without the key and an English table with it
     * give the English text. Either table may be null.
     */
    private String pickLocalizedRule(String key, Hashtable<String, String> deviceLanguageTexts, Hashtable<String, String> englishTexts) {
        if (deviceLanguageTexts != null && deviceLanguageTexts.containsKey(key)) {
            return deviceLanguageTexts.get(key);
        }
        if (englishTexts != null && englishTexts.containsKey(key)) {
            return englishTexts.get(key);
        }
        return null;
    }

    /**
     * Builds a challenge reward notification for milestone 1. If isFinal is true, there is one
     * milestone in total and it is final. If isFinal is false, there are three and this one is not
     * final.
     */
    public static MockedNetworkResponse makeMockedResponse(final boolean isFinal) {
        // Double-brace initialization on a raw Hashtable. HashtableUtils.fromPairs reads
        // alternating key and value entries, and the "reward" table is nested inside "message".
        // taskMilestoneCode holds the text "null", not a null reference, since Hashtable cannot
        // store null values.
        return new MockedNetworkResponse(new Hashtable(){
            {
                this.put("message", HashtableUtils.fromPairs(new Object[]{"challengeId", Integer.valueOf(344), "taskId", Integer.valueOf(3623), "amount", Long.valueOf(5L), "userId", Integer.valueOf(13445865), "taskType", "SPIN", "taskMilestoneCode", "null", "taskMilestoneIndex", Integer.valueOf(1), "taskMilestonesTotal", Integer.valueOf(isFinal ? 1 : 3), "finalMilestone", isFinal ? Boolean.TRUE : Boolean.FALSE, "userLevel", Integer.valueOf(50), "reward", HashtableUtils.fromPairs(new Object[]{"UserId", Integer.valueOf(13445865), "id", Long.valueOf(456L), "RewardType", "ChallengeMilestone", "TwistsAmount", Long.valueOf(5L), "FreespinsAmount", Integer.valueOf(3), "FreespinsGames", new Vector<Integer>(){
                    {
                        this.add(Integer.valueOf(109));
                    }
                }, "VipPointsAmount", Integer.valueOf(10), "BoosterDurationMinutes", Integer.valueOf(180), "BoosterType", "booster_free_time_GT_6H", "BoosterPercentage", Integer.valueOf(50), "ExpirationDate", "2020-08-17T16:00:00"})}));
            }
        });
    }

    /**
     * Creates count timed packs that run back to back for 25 s each. The first runs from now to
     * now + 25 s, the second from then to now + 50 s, and so on. Pack i has price firstPrice +
     * (i - 1) and id "coinpackid" + i. The VIP status gets bonus as its level.
     */
    private void addCoinPacks(RankTier rankTier, int value, long firstPrice, int priceMin, int bonus, int count) {
        // For example, count 2 gives one pack from now to now+25 s and a second from now+25 s to
        // now+50 s, with prices firstPrice and firstPrice + 1. Each pack also gets value, priceMin
        // and the 25000 ms duration.
        TimedCoinpackShopItem[] coinPackArray = new TimedCoinpackShopItem[count];
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < count; ++i) {
            long endTime = startTime + 25000L;
            int number = i + 1;
            TimedCoinpackShopItem timedCoinpackShopItem = new TimedCoinpackShopItem("s" + number, Double.valueOf(firstPrice + i), "coinpackid" + number, Double.valueOf(value), null, 0, Integer.valueOf(0), Integer.valueOf(priceMin), 25000L, null, startTime, endTime);
            timedCoinpackShopItem.setBonus(bonus);
            coinPackArray[i] = timedCoinpackShopItem;
            startTime = endTime;
        }
        ((CoinShopComponent)this.getComponent(CoinShopComponent.COMPONENT_KEY)).getModel3().getShopModel().setTimedCoinpacks(coinPackArray);
        ((LobbyNavigator)this.getComponent(LobbyNavigator.COMPONENT_KEY)).getTimeline().setVipStatus(new VipStatus(rankTier, bonus, null, 123, 250));
    }

    /**
     * Shared builder for most bonus screens. Type and duration come from the caller, and sortOrder
     * is always -1.
     */
    private CampaignMessage makeBonus(CampaignMessage.CampaignType campaignType, long durationMillis) {
        CampaignMessage campaignMessage = new CampaignMessage();
        campaignMessage.type = campaignType;
        campaignMessage.durationMillis = durationMillis;
        campaignMessage.sortOrder = -1;
        return campaignMessage;
    }

    /**
     * The value is stored as a string in the value field.
     */
    private void addRaceRule(List<RaceDetails.TaggedValue> list, String label, int value) {
        RaceDetails.TaggedValue taggedValue = new RaceDetails.TaggedValue();
        taggedValue.name = label;
        taggedValue.value = String.valueOf(value);
        list.add(taggedValue);
    }

    /**
     * Builds a throwaway race for the rules popup. The id, the winners count and the rule values
     * are random on every call.
     */
    private Race makeRace(String name, Race.EventType eventType) {
        Random random = new Random();
        RaceDetails raceDetails = new RaceDetails();
        raceDetails.raceId = random.nextInt();
        raceDetails.leaderBoardTypeCode = name;
        raceDetails.name = "Dummy " + name + " " + eventType.toString() + " race";
        raceDetails.winnersCount = random.nextInt(300000);
        // scoringSystemCode holds the event type name.
        raceDetails.scoringSystemCode = eventType.toString();
        ArrayList<RaceDetails.TaggedValue> arrayList = new ArrayList<RaceDetails.TaggedValue>();
        // Two cases fall through on purpose of the code's structure. BigWinner adds a random
        // MaxSpins rule and then the six BigWin tiers, seven rules in all. WinXStreak adds
        // MaxSpins and then the five WinStreak tiers. Event types with no case get an empty rule
        // list.
        switch (eventType) {
            case BigWinner: {
                this.addRaceRule(arrayList, "MaxSpins", random.nextInt(9999));
            }
            case BigWin: {
                this.addRaceRule(arrayList, "WBR_0_1", 1);
                this.addRaceRule(arrayList, "WBR_1_9", 4);
                this.addRaceRule(arrayList, "WBR_10_19", 20);
                this.addRaceRule(arrayList, "WBR_20_49", 150);
                this.addRaceRule(arrayList, "WBR_50_99", 750);
                this.addRaceRule(arrayList, "WBR_100_Plus", 1200);
                break;
            }
            case NrOfSpins: {
                this.addRaceRule(arrayList, "NOS_Spin", 1);
                this.addRaceRule(arrayList, "NOS_Win", 5);
                break;
            }
            case TotalWin: {
                this.addRaceRule(arrayList, "WinPerScoreRatio", random.nextInt(99999999));
                break;
            }
            case WinXStreak: {
                this.addRaceRule(arrayList, "MaxSpins", random.nextInt(9999));
            }
            case WinStreak: {
                this.addRaceRule(arrayList, "WS_1", 1);
                this.addRaceRule(arrayList, "WS_2", 15);
                this.addRaceRule(arrayList, "WS_3", 60);
                this.addRaceRule(arrayList, "WS_4", 150);
                this.addRaceRule(arrayList, "WS_5_Plus", 300);
                break;
            }
            default: {
                break;
            }
        }
        raceDetails.scoringSystemSettings = arrayList;
        return new Race(raceDetails, 1000L, 2000L);
    }

    /**
     * Every branch reads only selection[0], so at least one selected index is expected.
     */
    @Override
    public void onSelectionChanged(int listId, int[] selection) {
        // Independent if blocks keyed by list id, so at most one runs per call. Each reads the
        // first selected index only.
        if (listId == LIST_NETWORK_MODE) {
            // Environment is resolved by its configured name at the selected index and applied to
            // the app controller at once.
            BuildEnvironment buildEnvironment = BuildEnvironment.fromName(this.cheatSettings.getNetworkEnvironments()[selection[0]]);
            this.getAppController().setEnvironment(buildEnvironment);
        }
        if (listId == LIST_SELECT_STATE) {
            // Only stores the index. The action runs when the trigger button is pressed or a sweep
            // calls runSelectedCheat.
            this.selectedCheatIndex = selection[0];
        }
        if (listId == LIST_SELECT_LANGUAGE) {
            // Switches the app language at once. The stored index is reset to 0 if the
            // all-languages sweep is started afterwards.
            this.selectedLanguageIndex = selection[0];
            this.getAppController().setLanguage(languageCodes[this.selectedLanguageIndex], countryCodes[this.selectedLanguageIndex]);
        }
        if (listId == LIST_GAME_ICONS) {
            int selected = selection[0];
            // Indices outside 0 to 2 leave the mode unchanged, but the current mode is still
            // reapplied to every game and the refresh command is still dispatched.
            if (selected == 0) {
                this.cheatSettings.setGameIconViewMode(AppCheats.IconViewMode.STANDARD);
            } else if (selected == 1) {
                this.cheatSettings.setGameIconViewMode(AppCheats.IconViewMode.BIG);
            } else if (selected == 2) {
                this.cheatSettings.setGameIconViewMode(AppCheats.IconViewMode.SMALL);
            }
            // Every game in the current list gets the mode's icon size before the refresh command
            // goes out, so the rebuilt list uses the new size.
            CollectionUtils.forEach(((GameListComponent)this.getComponent(GameListComponent.COMPONENT_KEY)).getGameList().getGames(), new ValueConsumer<GameInfo>(){

                @Override
                public void accept(GameInfo gameInfo) {
                    gameInfo.setIconSize(StateCheats.this.cheatSettings.getGameIconViewMode());
                }
            });
            this.getStateManager().dispatchEvent(AppCommand.obtain(APP_COMMAND_REFRESH_GAME_LIST));
        }
        if (listId == LIST_ANALYTICS) {
            this.analyticsEvent = this.cheatSettings.getCheatAnalytics()[selection[0]];
        }
        if (listId == LIST_DEVICE_ROTATION) {
            int selected = selection[0];
            // Index 0 sets Portrait and 1 sets Landscape. Any other index changes nothing.
            if (selected == 0) {
                this.getAppController().getOrientationService().setOrientation(ScreenOrientation.Portrait);
            } else if (selected == 1) {
                this.getAppController().getOrientationService().setOrientation(ScreenOrientation.Landscape);
            }
        }
        if (listId == LIST_GAME_LAUNCH_MODE) {
            int selected = selection[0];
            // The index maps straight to a LaunchMode ordinal, matching the label order built in
            // addView.
            this.cheatSettings.setGameLaunchMode(AppCheats.LaunchMode.values()[selected]);
        }
    }

    @Override
    public void onFlagChanged(int key, boolean enabled) {
        AppCheats appCheats = this.getAppController().getPlatformSettings();
        if (key == CHECKBOX_SHOW_DEBUG_OVERLAY) {
            appCheats.setShowDebugOverlay(enabled);
        } else if (key == CHECKBOX_GAME_LIST_FROM_INDEX_JSON) {
            appCheats.setShowGamesInTest(enabled);
            // The game repository reloads right away and the list re-sorts, so the list follows the new
            // test-mode setting.
            ((GameListComponent)this.getComponent(GameListComponent.COMPONENT_KEY)).refresh();
            this.getStateManager().dispatchEvent(AppCommand.obtain(APP_COMMAND_REFRESH_GAME_LIST));
        }
        if (key == CHECKBOX_SHOW_CHEAT_BUTTON) {
            appCheats.setCheatButtonVisible(enabled);
        }
        // For example, version code 120 ticks Update to a max version of 121. Force Update stores
        // 121 as the min version instead.
        if (key == CHECKBOX_UPDATE && enabled) {
            int versionCode = this.getAppController().getSessionInfo().getVersionCode();
            this.cheatSettings.setMaxAppVersion(Integer.valueOf(versionCode + 1));
        } else if (key == CHECKBOX_FORCE_UPDATE && enabled) {
            int versionCode = this.getAppController().getSessionInfo().getVersionCode();
            this.cheatSettings.setMinAppVersion(Integer.valueOf(versionCode + 1));
        } else if (CHECKBOX_FAKE_FEATURED_GAME == key) {
            this.cheatSettings.setFakeFeaturedGames(enabled);
        } else if (CHECKBOX_USER_BASED_CHALLENGES == key) {
            this.cheatSettings.setUserBasedStagingChallenges(enabled);
        } else if (CHECKBOX_USER_BASED_RACES == key) {
            this.cheatSettings.setUserBasedStagingRaces(enabled);
        } else if (CHECKBOX_HIDE_REGISTER_BUTTON == key) {
            this.cheatSettings.setShowRegistrationButton(enabled);
        } else if (CHECKBOX_FAIL_FIREBASE_BUTTON == key) {
            this.cheatSettings.setFailFireBaseRemoteConfig(enabled);
        } else if (CHECKBOX_FAIL_UNITY_BUTTON == key) {
            this.cheatSettings.setFailUnityConnection(enabled);
        } else if (CHECKBOX_INCREASE_IMAGE_RESOLUTION_BUTTON == key) {
            this.cheatSettings.setIncreaseImageResolution(enabled);
        } else if (CHECKBOX_DISABLE_CLAIMABLE_BONUSES == key) {
            this.cheatSettings.setEmptyChallengeBonusValues(enabled);
        } else if (CHECKBOX_FAIL_MOBILECORE_WEBSOCKET == key) {
            this.cheatSettings.setFailMobilecoreWebsocket(enabled);
        } else if (CHECKBOX_GAME_DEBUG_OVERLAY == key) {
            this.cheatSettings.setGameDebugOverlay(enabled);
        } else if (key == BUTTON_IGNORE_TIMED_COINBACKS) {
            this.cheatSettings.setIgnoreTimedCoinpacks(enabled);
        } else if (key == CHECKBOX_UPDATE || key == CHECKBOX_FORCE_UPDATE) {
            this.cheatSettings.setMaxAppVersion(null);
            this.cheatSettings.setMinAppVersion((Integer)null);
        }
    }

    /**
     * Sends a fixed batch of tracking events chosen by name. Unknown names send nothing. One
     * CoinPack is created up front and changed in place between sends. Fields set for an earlier
     * event stay for later ones, such as bonus 2, which is still set when the USD-priced pack
     * events are built.
     */
    private void setupTestProducts(String analyticsName) {
        if (analyticsName == null) {
            return;
        }
        UserAttributeTracker userAttributeTracker = this.getLobby().getTracker();
        CoinPack coinPack = new CoinPack("fantasy name", Double.valueOf(15000.0), "xxs", Double.valueOf(0.0), "xxs", 0, Integer.valueOf(0), Integer.valueOf(200));
        switch (analyticsName) {
            case "Game Events TODO": {
                userAttributeTracker.sendEvent(TrackingEvent.Events.gameSessionFinished(15000, 1337, "leetgame", "leetgame__1337", Double.valueOf(350999.0), Double.valueOf(50500.0), 65L, null, Boolean.valueOf(false)));
                userAttributeTracker.sendEvent(TrackingEvent.Events.gameSessionFinished(67000, 13371337, "superdupergame", "superdupergame__13371337", Double.valueOf(1500250.0), Double.valueOf(50.0), 5L, null, Boolean.valueOf(false)));
                userAttributeTracker.sendEvent(TrackingEvent.Events.gameSessionFinished(600, 2018, "thisyeargame", "thisyeargame__2018", Double.valueOf(250.0), Double.valueOf(300.0), 560L, null, Boolean.valueOf(false)));
                break;
            }
            case "Purchase": {
                userAttributeTracker.sendEvent(TrackingEvent.Events.purchaseSuccessful(coinPack, 1, null, false, "-", -1));
                break;
            }
            case "Marketing Trackers": {
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(2));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(13));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(14));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(15));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(16));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(25));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(39));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(40));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(60));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(90));
                userAttributeTracker.sendEvent(TrackingEvent.Events.bonusReward(CampaignMessage.CampaignType.MemberGetsMember, 450L));
                userAttributeTracker.sendEvent(TrackingEvent.Events.dailyBonus(500, 1, 0.0));
                userAttributeTracker.sendEvent(TrackingEvent.Events.dailyBonus(4200, 4, 10.0));
                userAttributeTracker.sendEvent(TrackingEvent.Events.dailyBonus(35500, 10, 75.0));
                userAttributeTracker.sendEvent(TrackingEvent.Events.enterRoom("testroom123"));
                coinPack.setProductId("cp");
                coinPack.setBonus(400);
                coinPack.setPrice(Double.valueOf(0.99));
                userAttributeTracker.sendEvent(TrackingEvent.Events.purchaseSuccessful(coinPack, 400, null, false, "-", -1));
                coinPack.setProductId("cp34");
                coinPack.setBonus(2);
                coinPack.setPrice(Double.valueOf(9.99));
                userAttributeTracker.sendEvent(TrackingEvent.Events.purchaseSuccessful(coinPack, 300, null, false, "-", -1));
                coinPack.setProductId("cp4df");
                coinPack.setCurrency("USD");
                coinPack.setPrice(Double.valueOf(99.99));
                userAttributeTracker.sendEvent(TrackingEvent.Events.purchaseSuccessful(coinPack, 99, null, false, "-", -1));
                coinPack.setProductId("cp2");
                coinPack.setPrice(Double.valueOf(49.99));
                userAttributeTracker.sendEvent(TrackingEvent.Events.purchaseSuccessful(coinPack, 3, null, false, "-", -1));
                break;
            }
            case "4.19 - New Economy": {
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(2));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(10));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(13));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(14));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(15));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(16));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(39));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(40));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(60));
                userAttributeTracker.sendEvent(TrackingEvent.Events.levelUp(90));
                userAttributeTracker.sendEvent(TrackingEvent.Events.bonusReward(CampaignMessage.CampaignType.MemberGetsMember, 450L));
                userAttributeTracker.sendEvent(TrackingEvent.Events.dailyBonus(500, 1, 0.0));
                userAttributeTracker.sendEvent(TrackingEvent.Events.dailyBonus(4200, 4, 10.0));
                userAttributeTracker.sendEvent(TrackingEvent.Events.dailyBonus(35500, 10, 75.0));
                userAttributeTracker.sendEvent(TrackingEvent.Events.enterRoom("testroom123"));
                break;
            }
            default: {
                break;
            }
        }
    }

    static {
        // Ids come from IdGenerator.nextId in this block's order, with the string arrays set in
        // between. CheatedResponseItem's checkbox id is assigned when that nested class
        // initializes.
        BUTTON_TRIGGER_SIGNALR_SEND = IdGenerator.nextId();
        rulePeriods = new String[]{"Timed", "Daily", "Weekly", "Special"};
        BUTTON_FAKE_RACE_UPDATE_EVENT = IdGenerator.nextId();
        LABEL_CURRENT_GAME = IdGenerator.nextId();
        CHECKBOX_SHOW_DEBUG_OVERLAY = IdGenerator.nextId();
        BUTTON_ALL_BONUSES = IdGenerator.nextId();
        LIST_SELECT_STATE = IdGenerator.nextId();
        LIST_SELECT_LANGUAGE = IdGenerator.nextId();
        BUTTON_LOGOUT = IdGenerator.nextId();
        BUTTON_TRIGGER_STATE = IdGenerator.nextId();
        CHECKBOX_FORCE_UPDATE = IdGenerator.nextId();
        CHECKBOX_UPDATE = IdGenerator.nextId();
        BUTTON_TRIGGER_STATES_IN_ALL_LANGUAGES = IdGenerator.nextId();
        LABEL_DEVICEID = IdGenerator.nextId();
        LABEL_USERID = IdGenerator.nextId();
        LIST_NETWORK_MODE = IdGenerator.nextId();
        CHECKBOX_GAME_LIST_FROM_INDEX_JSON = IdGenerator.nextId();
        LIST_GAME_ICONS = IdGenerator.nextId();
        LIST_DEVICE_ROTATION = IdGenerator.nextId();
        CHECKBOX_SHOW_CHEAT_BUTTON = IdGenerator.nextId();
        LIST_ANALYTICS = IdGenerator.nextId();
        BUTTON_ANALYTICS = IdGenerator.nextId();
        APP_COMMAND_REFRESH_GAME_LIST = IdGenerator.nextId();
        RESET_TIMED_COIN_PACK_TIME = IdGenerator.nextId();
        CHECKBOX_FAKE_FEATURED_GAME = IdGenerator.nextId();
        BUTTON_HIDE_CHEATS = IdGenerator.nextId();
        CHECKBOX_GAME_DEBUG_OVERLAY = IdGenerator.nextId();
        CHECKBOX_USER_BASED_CHALLENGES = IdGenerator.nextId();
        CHECKBOX_USER_BASED_RACES = IdGenerator.nextId();
        CHECKBOX_HIDE_REGISTER_BUTTON = IdGenerator.nextId();
        CHECKBOX_FAIL_FIREBASE_BUTTON = IdGenerator.nextId();
        CHECKBOX_FAIL_UNITY_BUTTON = IdGenerator.nextId();
        CHECKBOX_INCREASE_IMAGE_RESOLUTION_BUTTON = IdGenerator.nextId();
        CHECKBOX_DISABLE_CLAIMABLE_BONUSES = IdGenerator.nextId();
        CHECKBOX_FAIL_MOBILECORE_WEBSOCKET = IdGenerator.nextId();
        LIST_GAME_LAUNCH_MODE = IdGenerator.nextId();
        BUTTON_GAME_SEARCH = IdGenerator.nextId();
        BUTTON_ADD_TIMEBONUS_BOOSTER = IdGenerator.nextId();
        BUTTON_ADD_XP_BOOSTER = IdGenerator.nextId();
        BUTTON_IGNORE_TIMED_COINBACKS = IdGenerator.nextId();
        BUTTON_RESET_RATE_CONDITIONS = IdGenerator.nextId();
        BUTTON_SIDEBAR_MAX_RANKS = IdGenerator.nextId();
        BUTTON_UNITY_VIDEO_LOBBY = IdGenerator.nextId();
        BUTTON_UNITY_VIDEO_LEVELUP = IdGenerator.nextId();
        BUTTON_SWITCH_ORIENTATION = IdGenerator.nextId();
        LIST_CHEATED_RESPONSE_CHECKBOXES = IdGenerator.nextId();
        BUTTON_CRASH = IdGenerator.nextId();
        BUTTON_DISABLE_DEBUG_LOGS = IdGenerator.nextId();
        // Parallel arrays of equal length. runLanguageSweep and the language list read both at the
        // same index.
        languageCodes = new String[]{"cs", "de", "el", "en", "es", "fr", "hu", "it", "pt", "ru", "sk", "tr"};
        countryCodes = new String[]{"CS", "DE", "EL", "GB", "ES", "FR", "HU", "IT", "", "RU", "SK", "TR"};
        OPERATION_FETCH_RULES = IdGenerator.nextId();
    }

    /**
     * Declaration order is the order of the state picker, after addView drops hidden actions.
     * Renaming a constant changes whether the "vip_" or "_vip" name filter hides it, and must keep
     * a matching case in runSelectedCheat.
     */
    enum CheatAction {
        FREE_SPINS_USER_CONFIRMATION,
        FREE_SPINS_FINISHED,
        RACE_SCORE,
        RACE_SCORE_ALL_RACES,
        RACE_SCORE_ALL_EVENTS,
        RACE_SCORE_ALL_REWARDS,
        RACES_INFO,
        RACE_RULES_TOTAL_WIN,
        RACE_RULES_NUMBER_OF_SPINS,
        RACE_RULES_BIG_WIN,
        RACE_RULES_BIG_WINNER,
        RACE_RULES_WIN_STREAK,
        RACE_RULES_WIN_X_STREAK,
        VIP_ADVANTAGES,
        VIP_ADVANTAGES_ALL,
        VIP_ADVANTAGES_CURRENT,
        VIP_UPGRADE,
        VIP_UPGRADE_ALL,
        VIP_DOWNGRADE,
        VIP_DOWNGRADE_ALL,
        VIP_DOWNGRADE_WARN,
        VIP_DOWNGRADE_WARN_ALL,
        LEVEL_UP_BONUS,
        LEVEL_UP_BONUS_ENHANCED,
        WELCOME_BONUS_REGISTER,
        WELCOME_BONUS_GUEST,
        CONFIRM_EMAIL_BONUS,
        COMPENSATION_BONUS,
        MEMBER_GETS_MEMBER_BONUS,
        WHATS_NEW,
        TIMED_COINPACK_VIP_NONE,
        TIMED_COINPACK_VIP_BLACK,
        TIME_BONUS_ANIM,
        WELCOME_SCREEN,
        OUT_OF_CREDITS,
        NEXT_LEVEL_INFO,
        PURCHASE_SUCCESS,
        COIN_SHOP,
        BOOSTER_SHOP,
        UPGRADE_ACCOUNT_REMINDER,
        STAMP_INFO,
        STAMP_COLLECTED,
        MULTIPLE_LOGIN,
        CONNECTION_LOST,
        PURCHASE_FAIL,
        PUSH_NOTIFICATIONS_TIMEBONUS,
        PUSH_NOTIFICATIONS_SHOPBONUS,
        UNFINISHED_SESSION,
        REGISTER,
        DAILY_BONUS_APPSTART,
        DAILY_BONUS_USERSWITCH,
        DAILY_BONUS_CONFIRMATION,
        DAILY_BONUS_LOBBY,
        STAMPCARD_COMPLETED_POPUP,
        XPUSH_INBOX,
        DATE,
        POLICY_UPDATE_GTC,
        POLICY_UPDATE_GTC_PROMO,
        POLICY_UPDATE_PROMO,
        POLICY_UPDATE_PROMO_PROF,
        POLICY_UPDATE_PROF,
        POLICY_UPDATE_ALL,
        WIDGET_TEST,
        SETTINGS,
        LOGIN,
        LOGIN_TROUBLE,
        FORGOT_PASSWORD,
        UPDATE_SECURITY_QUESTION,
        UPDATE_EMAIL,
        UPDATE_PASSWORD,
        HIGHROLLER_BALANCE_WARNING,
        APP_UPDATE_OPTIONAL,
        APP_UPDATE_FORCED_CLOSE,
        LEVEL_UP,
        LEVEL_UP_WITH_MAXBET,
        CHALL_RULES_SPIN,
        CHALL_RULES_WINSPIN,
        CHALL_RULES_TOTALSTAKE,
        CHALL_RULES_TOTALWIN,
        CHALL_RULES_TYPE_A,
        CHALL_INFORMATION,
        CHALL_COMPLETE,
        CHALL_MSTONE_COMPLETE,
        CHALL_LAST_MSTONE_COMPLETE,
        BOOSTER_ACTIVATED,
        BOOSTER_EXPIRED,
        CONSENT_REMINDER,
        VALUE_PICKER,
        RATE_THE_APP,
        ORIENTATION_TEST,
        FADEIN_FEATURED_XP,
        FADEIN_FEATURED_MAXBET,
        FADEIN_HIGHROLLER,
        FADEIN_LINKED_JACKPOT,
        FADEIN_MATCH3,
        FADEIN_SHOW_3_MESSAGES,
        VIDEO_BONUS_UNITY,
        VIDEO_BONUS_FYBER,
        VIDEO_LIMIT_WARNING,
        VIDEO_LIMIT_WARNING_BLACK,
        FYBER_TEST,
        CONFIRM_GAME_DL,
        CONFIRM_ICON_DL_STARTUP,
        CONFIRM_ICON_DL_SETTINGS
    }

    /**
     * One row of the mocked-response list. It shows a checkbox for its response and, on change,
     * stores the new enabled state in the platform settings. The CMS, session and CRM mock stores
     * are then rebuilt from those settings.
     */
    static class CheatedResponseItem
    extends ComponentWidget<LobbyNavigator, AppMvcController>
    implements FlagListener {
        /**
         * A single static id shared by all rows. Each row registers it on its own view, and
         * onFlagChanged does not compare it.
         */
        static final int CHECKBOX_CHEATED_RESPONSE = IdGenerator.nextId();
        private final AppCheats.MockedResponse response;

        CheatedResponseItem(StateBase stateBase, ControllerFacade controllerFacade, LobbyNavigator lobbyNavigator, AppCheats.MockedResponse mockedResponse) {
            super(stateBase, controllerFacade, lobbyNavigator);
            this.response = mockedResponse;
        }

        @Override
        public void onAttach() {
            super.onAttach();
            ControllerFacade controllerFacade = this.getView();
            // The checkbox label is the response's toString, and its starting state is the
            // response's enabled field.
            controllerFacade.logMessageWithFlag(CHECKBOX_CHEATED_RESPONSE, this.response.toString(), null, this.response.enabled);
            controllerFacade.getCache().addFlagListener(this);
        }

        @Override
        public void onFlagChanged(int key, boolean enabled) {
            // key is not checked. Any flag change on this item's cache is taken as this response's
            // toggle.
            this.response.enabled = enabled;
            // The response is stored only after its enabled field is updated, so the settings hold
            // the new state. The three mock stores are rebuilt from those settings in this order.
            AppCheats appCheats = this.getApp().getPlatformSettings();
            appCheats.setMockedNetworkResponse(this.response);
            AppMvcController appMvcController = this.getComponent().getModel();
            MockDataProvider.populateStore(appMvcController.getCmsClient(), appCheats);
            MockSessionProvider.populateSessionStore(appMvcController.getNrgsClient(), appCheats);
            CampaignHelper.applyCampaigns(appMvcController.getCrmClient(), appCheats);
        }
    }

    /**
     * Thin subclass that lets makeMockedResponse build a challenge reward notification straight
     * from a raw Hashtable payload.
     */
    public static class MockedNetworkResponse
    extends ChallengeRewardNotification {
        MockedNetworkResponse(Hashtable data) {
            super(data);
        }
    }

}
