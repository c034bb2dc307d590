/*
 * Drives navigation for the lobby screen. It holds the id tables for states, components, popup
 * styles and background tasks. It opens or replaces states on the state machine from
 * getStateMachine, and createView builds the matching state object for each key. Setup runs in
 * order: initialize builds the models provider, then setDependencies and setUserModels supply
 * collaborators and models. initPrepareLobby and most open methods read those fields, and nothing
 * null-checks them. The policy popups load their text asynchronously. They flag the current state
 * busy, then show either the generic webview popup or an error dialog.
 */
package unnamed;

import com.ixledor.gta.app.models.AppModelsProvider;
import com.ixledor.gta.app.states.StateBoosterActivated;
import com.ixledor.gta.app.states.StateBoosterExpired;
import com.ixledor.gta.app.states.StateCampaignEventOverview;
import com.ixledor.gta.app.states.StateCampaignEventPopup;
import com.ixledor.gta.app.states.StateChallengesComplete;
import com.ixledor.gta.app.states.StateChallengesInformation;
import com.ixledor.gta.app.states.StateCheats;
import com.ixledor.gta.app.states.StateConsentReminder;
import com.ixledor.gta.app.states.StateDailyBonus;
import com.ixledor.gta.app.states.StateDailyBonusConfirmation;
import com.ixledor.gta.app.states.StateFreeSpinsFinished;
import com.ixledor.gta.app.states.StateFreeSpinsUserConfirmation;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateGenericReward;
import com.ixledor.gta.app.states.StateGenericWebviewPopup;
import com.ixledor.gta.app.states.StateHighrollerBalanceWarning;
import com.ixledor.gta.app.states.StateIconDownloadConfirmation;
import com.ixledor.gta.app.states.StateLevelUpBonus;
import com.ixledor.gta.app.states.StateLobby;
import com.ixledor.gta.app.states.StateNextLevelInfo;
import com.ixledor.gta.app.states.StateNotificationReminder;
import com.ixledor.gta.app.states.StateOrientationTest;
import com.ixledor.gta.app.states.StateOutOfCredits;
import com.ixledor.gta.app.states.StatePolicyUpdate;
import com.ixledor.gta.app.states.StatePrepareLobby;
import com.ixledor.gta.app.states.StateRacesInformation;
import com.ixledor.gta.app.states.StateRacesRules;
import com.ixledor.gta.app.states.StateRacesScore;
import com.ixledor.gta.app.states.StateRateApp;
import com.ixledor.gta.app.states.StateSettings;
import com.ixledor.gta.app.states.StateStampInfo;
import com.ixledor.gta.app.states.StateUpdateApp;
import com.ixledor.gta.app.states.StateUpdateUserAfterUserSwitch;
import com.ixledor.gta.app.states.StateUpgradeAccountReminder;
import com.ixledor.gta.app.states.StateVIPAdvantages;
import com.ixledor.gta.app.states.StateVIPLevelDown;
import com.ixledor.gta.app.states.StateVIPLevelUp;
import com.ixledor.gta.app.states.StateValuePicker;
import com.ixledor.gta.app.states.StateVideoAd;
import com.ixledor.gta.app.states.StateVideoLimitWarning;
import com.ixledor.gta.app.states.StateVideoWatched;
import com.ixledor.gta.app.states.StateWelcomeBonus;
import com.ixledor.gta.app.states.StateWhatsNew;
import com.ixledor.gta.app.states.StateWidgetTest;
import com.ixledor.gta.app.states.game.StateGTAGame;
import com.rennonex.app.mvc.components.nrgs_user_fun.states.StateGameSearch;
import com.rennonex.app.mvc.components.states.BusyComponentState;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class LobbyNavigator extends ScreenController<AppMvcController> implements ValueProvider, GameSettings {

    public static final String GAMING_PLATFORM = "gametwist";

    // id constants
    public static final int COMPONENT_KEY = IdGenerator.nextId();

    /**
     * Keys for background tasks, each drawn from IdGenerator.nextId when this holder is first
     * accessed.
     */
    public static class BackgroundTasks {
        public static final int CLOSE_GAME = IdGenerator.nextId();
        public static final int CHECK_DEEP_LINKS = IdGenerator.nextId();
        public static final int CHECK_LOBBY_MESSAGES = IdGenerator.nextId();
        public static final int CHECK_MESSAGES = IdGenerator.nextId();
    }

    /**
     * Style ids passed as the second constructor argument in createView. BIG_POPUP goes to daily
     * bonus, widget test and both campaign states, SMALL_POPUP to the notification reminder, and
     * SETTINGS_POPUP to the icon download confirmation. Other states get fixed numbers or a fresh
     * id instead.
     */
    public static class PopupStyles {
        public static final int BIG_POPUP = IdGenerator.nextId();
        public static final int SMALL_POPUP = IdGenerator.nextId();
        public static final int SETTINGS_POPUP = IdGenerator.nextId();
    }

    /**
     * Ids for lobby components, drawn in declaration order once this holder is first accessed.
     */
    public static class ComponentKeys {
        public final static int TIME_BONUS = IdGenerator.nextId();
        public final static int GAME_FILTER = IdGenerator.nextId();
        public final static int GDPR = IdGenerator.nextId();
        public final static int APP_SETTINGS = IdGenerator.nextId();
        public final static int TWIST_OVERVIEW = IdGenerator.nextId();
        public final static int CHEAT_ELEMENTS = IdGenerator.nextId();
        public final static int BOTTOM_HINT = IdGenerator.nextId();
        /**
         * Four ids drawn in a row by the instance initializer of an anonymous Vector subclass, so
         * indexes 0 to 3 hold them in draw order. The final modifier fixes only the reference; the
         * Vector's contents can still be changed by callers.
         */
        public final static List<Integer> slotIds = new Vector<Integer>() {{
            for (int i = 0; i < 4; ++i) {
                add(IdGenerator.nextId());
            }
        }};

        public final static int RACES_RESTRICTIONS = IdGenerator.nextId();
        public final static int RACES_RULES_NROFSPINS = IdGenerator.nextId();
        public final static int RACES_RULES_WINSTREAK = IdGenerator.nextId();
        public final static int RACES_RULES_TOTALWIN = IdGenerator.nextId();
        public final static int RACES_RULES_BIGWIN = IdGenerator.nextId();
        public final static int WHATS_NEW_CURRENT = IdGenerator.nextId();
        public final static int WHATS_NEW_PREVIOUS = IdGenerator.nextId();
        public final static int WHATS_NEW_PROMOTION = IdGenerator.nextId();
        public final static int LEVEL_UP = IdGenerator.nextId();

        public final static int ACTIONBAR = IdGenerator.nextId();
        public final static int DEBUG_OVERLAY = IdGenerator.nextId();

        public final static int CHALLENGES_MILESTONE_REWARD = IdGenerator.nextId();
        public final static int GAME_THUMBS_HORIZONTAL = IdGenerator.nextId();
        public final static int GAME_THUMBS_VERTICAL = IdGenerator.nextId();
        public final static int GAME_THUMBS_GRID = IdGenerator.nextId();
        public final static int GAME_THUMBS_SINGLE = IdGenerator.nextId();

        public final static int RACES_RANKS = IdGenerator.nextId();
        public final static int RACES_SIDEBAR = IdGenerator.nextId();
        public final static int RACES_SIDEBAR_EXPANDED = IdGenerator.nextId();
        public final static int RACES_SIDEBAR_COLLAPSED = IdGenerator.nextId();
        public final static int RACES_SIDEBAR_INFO_EXPANDED = IdGenerator.nextId();
        public final static int RACES_SIDEBAR_INFO_COLLAPSED = IdGenerator.nextId();
    }

    /**
     * Keys passed to openState and replaceState and matched in createView. The duplicate guards in
     * the challenges and booster methods compare them with the current state's getStyles() value.
     */
    public static class StateKeys {
        public static final int LOBBY = IdGenerator.nextId();
        public static final int PREPARE_LOBBY = IdGenerator.nextId();
        public static final int UPDATE_USER_AFTER_USER_SWITCH = IdGenerator.nextId();
        public static final int SETTINGS = IdGenerator.nextId();
        public static final int RATE_APP = IdGenerator.nextId();
        public static final int NEXT_LEVEL_INFO = IdGenerator.nextId();
        public static final int OUT_OF_CREDITS = IdGenerator.nextId();
        public static final int GAME_SEARCH = IdGenerator.nextId();
        public static final int UPDATE_APP = IdGenerator.nextId();
        public static final int WHATS_NEW = IdGenerator.nextId();
        public static final int CHEATS = IdGenerator.nextId();
        public static final int UPGRADE_ACCOUNT_REMINDER = IdGenerator.nextId();
        public static final int WELCOME_BONUS = IdGenerator.nextId();
        public static final int GAME = IdGenerator.nextId();
        public static final int DAILY_BONUS = IdGenerator.nextId();
        public static final int DAILY_BONUS_CONFIRMATION = IdGenerator.nextId();
        public static final int LEVEL_UP_BONUS = IdGenerator.nextId();
        public static final int GENERIC_BONUS = IdGenerator.nextId();
        public static final int VIP_ADVANTAGES = IdGenerator.nextId();
        public static final int VIP_LEVEL_UP = IdGenerator.nextId();
        public static final int VIP_LEVEL_DOWN = IdGenerator.nextId();
        public static final int POLICY_UPDATE = IdGenerator.nextId();
        public static final int POLICY_UPDATE_MODAL = IdGenerator.nextId();
        public static final int WIDGET_TEST = IdGenerator.nextId();
        public static final int HIGHROLLER_BALANCE_WARNING = IdGenerator.nextId();
        public static final int RACES_INFORMATION = IdGenerator.nextId();
        public static final int RACES_RULES = IdGenerator.nextId();
        public static final int RACES_SCORE = IdGenerator.nextId();
        public static final int GENERIC_WEBVIEW_POPUP = IdGenerator.nextId();
        public static final int CAMPAIGN_EVENT_OVERVIEW = IdGenerator.nextId();
        public static final int CAMPAIGN_EVENT_POPUP = IdGenerator.nextId();
        public static final int FREE_SPINS_USER_CONFIRMATION = IdGenerator.nextId();
        public static final int FREE_SPINS_FINISHED = IdGenerator.nextId();

        public static final int CHALLENGES_INFORMATION = IdGenerator.nextId();
        public static final int CHALLENGES_COMPLETE = IdGenerator.nextId();

        public static final int BOOSTER_ACTIVATED = IdGenerator.nextId();
        public static final int BOOSTER_EXPIRED = IdGenerator.nextId();

        public static final int CONSENT_REMINDER = IdGenerator.nextId();
        public static final int NOTIFICATION_REMINDER = IdGenerator.nextId();
        public static final int VALUE_PICKER = IdGenerator.nextId();
        public static final int STAMP_INFO = IdGenerator.nextId();
        public static final int ORIENTATION_TEST = IdGenerator.nextId();
        public static final int VIDEO_AD = IdGenerator.nextId();
        public static final int VIDEO_LIMIT_WARNING = IdGenerator.nextId();
        public static final int VIDEO_WATCHED = IdGenerator.nextId();

        public static final int GENERIC_REWARD = IdGenerator.nextId();

        public static final int ICON_DOWNLOAD_CONFIRMATION = IdGenerator.nextId();

    }
    /**
     * Collaborators stored by setDependencies, which maps each parameter to a field by position.
     * They stay null until that call, so createView, initPrepareLobby, reconnect, openRacesRules
     * and trackUserData all need it to have run first.
     */
    private UserBarComponent userProvider;
    private PromotionComponent campaignProvider;
    private TimedBonusComponent lobbyHelper;
    private GameListComponent gameLauncher;
    private CoinShopComponent shopManager;
    private LoginComponent busyHandler;
    private UserFunController gameSearchHelper;
    private GameDataProvider dialogFactory;
    private EventListener cheatManager;
    /**
     * User models stored by setUserModels. userProfile is read by showPolicyUpdate, trackUserData,
     * initPrepareLobby and the level-up bonus state.
     */
    private UserProfile userProfile;
    private TimedBonusModel sessionInfo;
    private DailyBonusModel notifier;
    private ClaimableBonusModel messageRouter;
    /**
     * Built lazily by initPrepareLobby and released and cleared by getInput; null outside that
     * window.
     */
    private StartupSequence prepareLobbyTask;
    private LocaleProvider playerInfo;
    private LocalizationConfig analytics;
    private PairListener eventTracker;
    private SessionTracker bonusHandler;
    private UserAttributeTracker tracker;

    /**
     * Created in initialize from the controller's storage provider. isMuted, provide and the
     * getModels aliases all return this field.
     */
    private AppModelsProvider modelsProvider;

    /**
     * The same key is used to set and to clear the busy flag. This keeps the webview loading flag
     * apart from other busy tasks on the state.
     */
    private static final String BUSY_TASK = "ConsentBusyTask";

    /**
     * ValueProvider hook. Returns the models provider, which is null if initialize has not run
     * yet.
     */
    @Override
    public Object provide() {
        return isMuted();
    }

    /**
     * Only hands the controller to the superclass; all other setup happens in initialize and the
     * two setter methods.
     */
    public LobbyNavigator(AppMvcController gameContext) {
        super(gameContext);
    }

    @Override
    public void initialize() {
        // Each call builds a new provider and replaces the previous one. Objects that fetched
        // models from the old provider keep the old ones.
        modelsProvider = new AppModelsProvider(model.getStorageProvider());
    }

    public AppModelsProvider isMuted() {
        return modelsProvider;
    }

    /**
     * Swaps the current state for the lobby through replaceState, with no argument object.
     */
    public void onGameReady() {
        getStateMachine().replaceState(StateKeys.LOBBY, null);
    }

    /** The cheats' name for the state machine the lobby opens its states on. */
    public StateMachine getNavigator() {
        return getStateMachine();
    }

    /**
     * Nothing is reset; the settings state is opened with a null argument.
     */
    public void restart() {
        // opens settings
        getStateMachine().openState(StateKeys.SETTINGS, null);
    }

    /**
     * Opens the rate app popup on Android when the major version is below 5,
     * otherwise runs the rating action directly and tracks it.
     */
    public void close() {

        // This is the controller's isMuted, which yields a LocaleProvider, not this class's
        // isMuted, which yields the models provider.
        final LocaleProvider platformInfo = getModel().isMuted();
        // For example, an OS version of "4.4.2" gives 4, so an Android device opens the rate-app
        // popup.
        final int level = showMessage(platformInfo.getOsVersion());

        // A null or unparseable version becomes 0, which is below 5, so Android devices with an
        // unreadable version also get the popup. Every non-Android platform takes the else branch
        // whatever its version.
        if (platformInfo.getPlatform() == Platform.android && level < 5) {
            getStateMachine().openState(StateKeys.RATE_APP, null);
        }
        else {
            // The rating screen is marked as seen before the native store rating event is tracked.
            // The controller's openUpgradeAccountReminder result is then committed.
            isMuted().getRatingModel().markScreenSeen();
            getTracker().sendEvent(TrackingEvent.Events.nativeStoreRating());
            getModel().openUpgradeAccountReminder().commit();
        }
    }

    /**
     * Extracts major version number from string
     * @param major_version version string, may be null
     */
    protected int showMessage(final String major_version) {
        // Null maps to 0, so callers can pass an unknown version without a check.
        if (major_version == null) {
            return 0;
        }

        // check string for major version string separator
        int idx = -1;
        // Only the first dot counts, so "10.3.1" yields the prefix "10". A string without a dot is
        // parsed whole, so "7" gives 7 and "7-beta" gives 0.
        if (major_version.contains(".")) {
            idx = major_version.indexOf(".");
        } else {
            try {
                return Integer.parseInt(major_version);
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        // substring(0, idx) cannot go out of range here, since idx is a found dot. Parse errors
        // still land here. A leading dot as in ".5" leaves an empty prefix and returns 0, and
        // "v5.1" or " 5.1" also return 0 because parseInt rejects letters and spaces.
        try {
            final String major = major_version.substring(0, idx);
            return Integer.parseInt(major);
        } catch (Exception e) {
            // some parse exception
            return 0;
        }
    }
    /**
     * Opens the next-level info state with a null argument.
     */
    public void isConnected() {
        getStateMachine().openState(StateKeys.NEXT_LEVEL_INFO, null);
    }

    /**
     * Replaces the current state with the campaign event popup
     * if the given event is eligible for it.
     * @param event
     */
    public void openCampaignEventPopup(final PromotionModel event) {
        // A null event, or one whose isEventOverview is false, is ignored with no feedback.
        // Otherwise the event itself becomes the popup's argument.
        if (event != null && event.isEventOverview()) {
            getStateMachine().replaceState(StateKeys.CAMPAIGN_EVENT_POPUP, event);
        }
    }

    /**
     * Opens the coin shop
     */
    public void reconnect() {
        // Opens the shop on the COINSHOP tab, with false as the second argument. It needs
        // shopManager from setDependencies.
        shopManager.showShop(CoinShopComponent.ShopTabType.COINSHOP, false);
    }

    public void openUpdateApp() {
        getStateMachine().openState(StateKeys.UPDATE_APP, null);
    }

    public void openWhatsNew() {
        // Passes a null chain, so the what's-new state gets null rather than TRUE or FALSE.
        showWhatsNew((Boolean) null);
    }

    /**
     * The chain flag is handed to the state unchanged as its argument.
     */
    public void showWhatsNew(Boolean chain) {
        getStateMachine().openState(StateKeys.WHATS_NEW, chain);
    }

    public void openDailyBonus() {
        getStateMachine().openState(StateKeys.DAILY_BONUS, null);
    }

    public void openCampaignEventOverview() {
        getStateMachine().openState(StateKeys.CAMPAIGN_EVENT_OVERVIEW, null);
    }

    public void openUpdateAppForced() {
        // Differs from openUpdateApp only in its Boolean.TRUE argument, against null there.
        getStateMachine().openState(StateKeys.UPDATE_APP, Boolean.valueOf(true));
    }

    public void openUpgradeAccountReminder() {
        getStateMachine().openState(StateKeys.UPGRADE_ACCOUNT_REMINDER, null);
    }

    /**
     * Opens the stamp info state. createView builds that state with the shop manager's store, so
     * setDependencies must have run.
     */
    public void getDocument() {
        getStateMachine().openState(StateKeys.STAMP_INFO, null);
    }

    public void openConsentReminder() {
        getStateMachine().openState(StateKeys.CONSENT_REMINDER, null);
    }

    /**
     * opens challenges information popup
     */
    public void openChallengesInformation() {
        // Only FeatureState.ON opens the popup, and only that path sends the challenge-click
        // event. Every other feature state shows the unavailable dialog instead.
        if (getModel().getUserSettings().getChallengesSupported() == AppConfig.FeatureState.ON) {
            getTracker().sendEvent(TrackingEvent.Events.challengeClick());
            getStateMachine().openState(StateKeys.CHALLENGES_INFORMATION, null);
        } else {
            ChallengeUtils.showChallengesUnavailableDialog(getModel().getStringLookup());
        }
    }

    /**
     * opens video ad popup
     */
    public void openVideoAd() {
        // Any video ad provider other than OFF allows the popup. With OFF, the call does nothing
        // and shows no dialog.
        if (getModel().getUserSettings().getVideoAdProvider() != AppConfig.VideoAdProvider.OFF) {
            getStateMachine().openState(StateKeys.VIDEO_AD, null);
        }
    }

    public void openVideoLimitWarning(int secondsTillReset) {
        if (getModel().getUserSettings().getVideoAdProvider() != AppConfig.VideoAdProvider.OFF) {
            // secondsTillReset is boxed to an Integer and becomes the state's argument, for
            // example 3600 for an hour.
            getStateMachine().openState(StateKeys.VIDEO_LIMIT_WARNING, secondsTillReset);
        }
    }

    /**
     * replaces the current state with the video watched popup
     */
    public void openVideoWatched() {
        if (getModel().getUserSettings().getVideoAdProvider() != AppConfig.VideoAdProvider.OFF) {
            // Uses replaceState, unlike openVideoAd, and applies the same OFF check.
            getStateMachine().replaceState(StateKeys.VIDEO_WATCHED, null);
        }
    }

    /**
     * Opens the challenges complete state unless it is already the current one
     */
    public void openChallengesComplete() {
        final StateBase current = getStateMachine().getCurrentState();
        // A null current state also returns early, so this method never opens the first state on
        // an empty machine. The check looks only at the current state.
        if (current == null || current.getStyles() == StateKeys.CHALLENGES_COMPLETE) {
            // do not open multiple times
            return;
        }
        getStateMachine().openState(StateKeys.CHALLENGES_COMPLETE, null);
    }

    /**
     * Open booster activated state, takes booster type, pushing event to state machine
     * @param type
     */
    public void openBoosterActivated(final Booster.BoosterType type) {
        final StateBase current = getStateMachine().getCurrentState();
        // Same guard as openChallengesComplete. The booster type travels as the state's argument.
        if (current == null || current.getStyles() == StateKeys.BOOSTER_ACTIVATED) {
            // do not open multiple times
            return;
        }

        getStateMachine().openState(StateKeys.BOOSTER_ACTIVATED, type);
    }

    public void openNotificationReminder(final Object value) {
        // The value is passed through unchanged as the state argument.
        getStateMachine().openState(StateKeys.NOTIFICATION_REMINDER, value);
    }

    public void replaceBoosterActivated(final Booster.BoosterType type) {
        final StateBase current = getStateMachine().getCurrentState();
        // Same guard as openBoosterActivated, but this one replaces the current state instead of
        // opening on top of it.
        if (current == null || current.getStyles() == StateKeys.BOOSTER_ACTIVATED) {
            // do not open multiple times
            return;
        }

        getStateMachine().replaceState(StateKeys.BOOSTER_ACTIVATED, type);
    }

    public void openBoosterExpired(final Booster.BoosterType type) {
        final StateBase current = getStateMachine().getCurrentState();
        if (current == null || current.getStyles() == StateKeys.BOOSTER_EXPIRED) {
            // do not open multiple times
            return;
        }

        // The current state was checked for null above, so reading it again is safe. This tells
        // whether a booster-activated popup is on top.
        final boolean activated = getStateMachine().getCurrentState().getStyles() == StateKeys.BOOSTER_ACTIVATED;
        if (activated) {
            // The cast holds because createView builds a StateBoosterActivated for that key. For
            // example, if activated shows SPEED and SPEED expires, the popup is replaced. If
            // another type expires, the expired popup opens on top.
            if (((StateBoosterActivated)getStateMachine().getCurrentState()).getBoosterType() == type) {
                // if current active popup relates to expired booster - replace it
                getStateMachine().replaceState(StateKeys.BOOSTER_EXPIRED, type);
            } else {
                // not related to current active one
                getStateMachine().openState(StateKeys.BOOSTER_EXPIRED, type);
            }
        } else {
            getStateMachine().openState(StateKeys.BOOSTER_EXPIRED, type);
        }
    }


    public void trackUserData(){
        // Reads userProfile, analytics and the controller, so setUserModels and setDependencies
        // must both have run.
        final AppConfig userSettings = this.model.getUserSettings();
        final String userId = this.userProfile.getUserId();
        final String userName = this.userProfile.getNickname();
        final String email = this.userProfile.getEmail();
        final String appType = userSettings.getAppType().toString();
        final String storeIdentifier = userSettings.getStoreInfo().packageName;
        final LocaleProvider platInfo = this.model.isMuted();
        final NamedVersion duinoVersion = this.model.getSessionInfo();
        // ProfileListener takes eleven positional strings. Swapping two of them, such as nickname
        // and email, would still compile, so keep this order matched to the constructor.
        final ProfileListener listener = new ProfileListener(userId, userName, email, appType,
                storeIdentifier, duinoVersion.getName(),
                platInfo.getCountry2(), platInfo.getModel(),
                platInfo.getLanguage(), platInfo.getOsVersion(),
                platInfo.getPlatform().name());


        getAnalytics().setProfileListener(listener);
    }




    /**
     * Each flag adds one setting to the consent builder, and any flag left false keeps the
     * builder's default. The result goes to openPolicyUpdate with the same callback and modal
     * flag.
     */
    public void showPolicyUpdate(final boolean header,
                                 final boolean status,
                                 final boolean actionCheck,
                                 final ActionCallback callback,
                                 final boolean modal) {
        ConsentState.ConsentStateBuilder builder = new ConsentState.ConsentStateBuilder();

        if (header) {
            builder.setAcceptMode(ConsentState.AcceptMode.HEADER_AND_ACCEPT);
        }

        if (status) {
            // The newsletter answer is nullable. Null defaults the response to YES, TRUE gives YES
            // and FALSE gives NO.
            Boolean response = userProfile.getReceivingNewsletter();
            if (response != null) {
                builder.setResponse(response.booleanValue() ?
                        ConsentState.ConsentResponse.YES : ConsentState.ConsentResponse.NO);
            } else {
                builder.setResponse(ConsentState.ConsentResponse.YES);
            }
        }

        if (actionCheck) {
            builder.setAction(ConsentState.ConsentAction.CHECK);
        }

        openPolicyUpdate(builder.build(), callback, modal);
    }


    public void openPolicyUpdate(final ConsentState state,
                                 final ActionCallback callback,
                                 final boolean modal) {
        // The modal flag picks the key. Both keys build a StatePolicyUpdate in createView, and
        // only the modal one passes true as its fourth argument. The state gets a two-element
        // array holding the consent state first and the callback second.
        getStateMachine().openState(modal ? StateKeys.POLICY_UPDATE_MODAL : StateKeys.POLICY_UPDATE,
                new Object[]{state,callback});
    }


    /**
     * Acts only when the current state is a BusyComponentState; otherwise it does nothing. Setting
     * and clearing each look up the current state at that moment, so they reach the same state
     * only if it is still current when the request finishes.
     */
    private static void setBusy(final AppMvcController gameContext, final boolean busy) {
        final StateBase state = gameContext.getStateMachine2().getCurrentState();
        if (state instanceof BusyComponentState) {
            ((BusyComponentState)state).setBusyFor(BUSY_TASK, busy);
        }
    }

    /**
     * Shows the busy flag, then runs the request. Both handlers run on
     * ExecutorHolder.customExecutor and both clear the flag before showing anything.
     */
    private static void loadWebviewPopup(final ResultTask<RawResponse> acceptTask,
                                         final AppMvcController gameContext,
                                         final String titleKey) {
        setBusy(gameContext, true);
        ResultTask.from(acceptTask)
                .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<RawResponse>() {
                    @Override
                    public void accept(RawResponse response) {
                        // The defaults are an empty title and the unknown-error body. They are
                        // used when the response is null, and the popup still opens with them.
                        final ValuePair<String, String> contents =
                                new ValuePair<String, String>("", gameContext.getStringLookup().getString("loc_unknown_error"));
                        if (response != null) {
                            // The response body becomes the popup content and titleKey is resolved
                            // as the title, for example "loc_gdpr_gtc" for the general terms.
                            contents.second = response.getBody();
                            contents.first = gameContext.getStringLookup().getString(titleKey);
                        }
                        // The busy flag is cleared before the popup opens, while the state that
                        // received it is still current.
                        setBusy(gameContext, false);
                        gameContext.getStateMachine2().openState(StateKeys.GENERIC_WEBVIEW_POPUP, contents);
                    }
                })
                .setErrorHandlerOn(ExecutorHolder.customExecutor, new ValueCallback() {
                    @Override
                    public void onValue(Object value, String customError) {
                        String heading = null;
                        String body = null;
                        // Only a ResponseStatus gives a code-based heading and message. The
                        // message never overrides a customError that came in non-null, and
                        // getClass() here is the anonymous callback class.
                        if (value instanceof ResponseStatus) {
                            StringResolver nrgs = gameContext.getPrimaryRequests();
                            heading = nrgs.getErrorTitle(((ResponseStatus)value).getStatusCode());
                            if (customError == null) {
                                customError = nrgs.getErrorMessage(((ResponseStatus)value).getStatusCode(), getClass());
                            }
                        }

                        // Missing heading or body text falls back to "loc_error" and
                        // "loc_unknown_error".
                        if (heading == null) {
                            heading = gameContext.getStringLookup().getString("loc_error");
                        }
                        if (customError == null) {
                            body = gameContext.getStringLookup().getString("loc_unknown_error");
                        } else {
                            body = customError;
                        }
                        setBusy(gameContext, false);
                        ErrorDialogs.showError(heading, body, gameContext.getStringLookup());
                    }
                }).start();
    }


    /**
     * Tracks the screen view, then loads the general terms text into a webview popup titled by
     * "loc_gdpr_gtc".
     */
    public void openGeneralTerms() {
        getTracker().sendEvent(TrackingEvent.Events.screen("General Terms Conditions"));
        loadWebviewPopup(ConsentRequests.acceptGeneralTerms(getModel().getNrgsClient()),
                getModel(), "loc_gdpr_gtc");
    }

    /** Callers' name for {@link #getStyles()}, which opens the data privacy policy. */
    public void openPrivacyPolicy() {
        // Delegates to getStyles without extra logic.
        getStyles();
    }

    /**
     * Tracks the screen view, then loads the data privacy text titled by "loc_gdpr_dpp".
     */
    public void getStyles() {
        getTracker().sendEvent(TrackingEvent.Events.screen("Data Privacy Policy"));
        loadWebviewPopup(ConsentRequests.acceptPrivacyPolicy(getModel().getNrgsClient()),
                getModel(), "loc_gdpr_dpp");
    }

    /**
     * Opens the responsible gaming text from a remote translation table instead of a consent
     * request. No busy flag is set while the fetch runs.
     */
    public void getViewFactory() {
        getTracker().sendEvent(TrackingEvent.Events.screen("Responsible Gaming"));
        final String language = getModel().isMuted().getLanguage();
        // The filter asks for the device language and "en" for the "responsible_gaming" key.
        final String filter = RemoteConfigApi.buildTranslationFilter(language, "en", "responsible_gaming", null, null);
        RemoteConfigApi.fetchTranslationTable(getModel(),
                filter,
                new ErrorCodes.ResponseCallback<Hashtable<String, Hashtable<String, String>>>() {
                    @Override
                    public void onResult(int code, Hashtable<String, Hashtable<String, String>> response, Object data, String errorText) {
                        if (code == ErrorCodes.ResponseCallback.OK) {
                            // The language is read again when the callback runs. The device
                            // language wins, and "en" is used only when that table is missing. For
                            // example, "de" absent but "en" present shows the English text.
                            final Hashtable<String, String> platformLang = response.get(getModel().isMuted().getLanguage());
                            final Hashtable<String, String> fallbackLang = response.get("en");
                            final ValuePair<String, String> content = new ValuePair<String, String>("", getModel().getStringLookup().getString("loc_unknown_error"));
                            // If neither table is present, the body keeps the unknown-error text.
                            // If a table exists but lacks the key, get returns null and the body
                            // becomes null.
                            if (platformLang != null) {
                                content.second = platformLang.get("responsible_gaming");
                            } else if (fallbackLang != null) {
                                content.second = fallbackLang.get("responsible_gaming");
                            }
                            content.first = getModel().getStringLookup().getString("loc_responsible_gaming");
                            getModel().getStateMachine2().openState(StateKeys.GENERIC_WEBVIEW_POPUP, content);
                        } else {
                            // On failure the error is only logged, with the filter and errorText.
                            // No popup or dialog is shown.
                            LogFacade.error("Error while fetching for textkey '" + filter + "'\n ErrorMessage: " + errorText);
                        }
                    }
                },
                null);
    }

    /** Callers' name for {@link #getLayout()}, which opens the marketing (profiling) policy. */
    public void showProfiling() {
        // Delegates to getLayout without extra logic.
        getLayout();
    }

    /**
     * Tracks the screen view, then loads the marketing profiling text titled by
     * "loc_marketingconsent_policy".
     */
    public void getLayout() {
        getTracker().sendEvent(TrackingEvent.Events.screen("Marketing Policy"));
        loadWebviewPopup(ConsentRequests.acceptMarketingProfiling(getModel().getNrgsClient()),
                getModel(), "loc_marketingconsent_policy");
    }

    /**
     * opens races rules popup
     */
    public void openRacesRules(Race model) {
        // Uses the tracker field directly, which is the same object getTracker returns. The race
        // becomes the state's argument.
        tracker.sendEvent(TrackingEvent.Events.rules());
        getStateMachine().openState(StateKeys.RACES_RULES, model);
    }

    /**
     * Opens races information popup
     */
    public void openRacesInformation(final Race.RaceType tab) {
        // Passes null as the second argument of showRacesInformation.
        showRacesInformation(tab, null);
    }

    /**
     * Opens races information popup if any race type is visible and races are
     * supported, otherwise shows the races not available dialog.
     */
    public void showRacesInformation(final Race.RaceType tab, final BusyComponentState activated) {
        final boolean dailyVisible = model.getUserSettings().isRaceDailyVisible();
        final boolean flashVisible = model.getUserSettings().isRaceFlashVisible();
        final boolean specialVisible = model.getUserSettings().isRaceSpecialVisible();
        final boolean weeklyVisible = model.getUserSettings().isRaceWeeklyVisible();
        // With every race type hidden, the unavailable dialog appears even when races are
        // supported. For example, only weekly visible with races ON opens the popup on the given
        // tab.
        if (!dailyVisible && !flashVisible && !specialVisible && !weeklyVisible) {
            RaceUtils.showRacesNotAvailable(getModel().getStringLookup());
        }
        else if (getModel().getUserSettings().getRacesSupported() == AppConfig.FeatureState.ON) {
            getStateMachine().openState(StateKeys.RACES_INFORMATION, tab);
        }
        else {
            // Any feature state other than ON ends here with the same dialog.
            RaceUtils.showRacesNotAvailable(getModel().getStringLookup());
        }
    }

    public void setBalance(long value) {
        // The startup variant adds the "loc_game_icon_settings_referral" key and passes no
        // download manager.
        getStateMachine().openState(StateKeys.ICON_DOWNLOAD_CONFIRMATION,
                new StateIconDownloadConfirmation.DownloadParams(value, "loc_game_icon_prompt_startup",
                        "loc_game_icon_settings_referral", null));
    }

    public void openIconDownloadLobby(long value, IconDownloadManager downloadManager) {
        // Lobby prompt parameters: no referral key and the caller's download manager.
        getStateMachine().openState(StateKeys.ICON_DOWNLOAD_CONFIRMATION,
                new StateIconDownloadConfirmation.DownloadParams(value, "loc_game_icon_prompt_lobby",
                        null, downloadManager));
    }

    public void openIconDownloadPrompt(long value, IconDownloadManager downloadManager) {
        // Builds the same parameters as openIconDownloadLobby.
        getStateMachine().openState(StateKeys.ICON_DOWNLOAD_CONFIRMATION,
                new StateIconDownloadConfirmation.DownloadParams(value, "loc_game_icon_prompt_lobby",
                        null, downloadManager));
    }

    /**
     * Return components unique id
     *
     * @return unique id
     */
    @Override
    public int getEvents() {
        // The id drawn for COMPONENT_KEY when the class was initialized.
        return COMPONENT_KEY;
    }

    /**
     * No argument is checked, so a null passed here only shows up later, when a method uses that
     * field.
     */
    public void setDependencies(GameListComponent game,
                                UserBarComponent userBar,
                                LoginComponent loginOverlay,
                                UserFunController searching,
                                PromotionComponent promotion,
                                TimedBonusComponent user,
                                CoinShopComponent subSM,
                                LocalizationConfig ga,
                                PairListener tune,
                                SessionTracker bonus,
                                LocaleProvider log,
                                GameDataProvider data,
                                UserAttributeTracker trackEvent,
                                EventListener cheat) {
        this.busyHandler = loginOverlay;
        this.gameLauncher = game;
        this.userProvider = userBar;
        this.campaignProvider = promotion;
        this.lobbyHelper = user;
        this.shopManager = subSM;
        this.gameSearchHelper = searching;
        this.analytics = ga;
        this.eventTracker = tune;
        this.bonusHandler = bonus;
        this.playerInfo = log;
        this.dialogFactory = data;
        this.tracker = trackEvent;
        this.cheatManager = cheat;
    }

    /**
     * Must run before trackUserData, showPolicyUpdate or initPrepareLobby, which all read
     * userProfile.
     */
    public void setUserModels(UserProfile user,
                              TimedBonusModel timed, DailyBonusModel daily,
                              ClaimableBonusModel claimable) {
        this.userProfile = user;
        this.sessionInfo = timed;
        this.notifier = daily;
        this.messageRouter = claimable;
    }

    public void initPrepareLobby(StartupSequence.ErrorCallback errorCallback) {
        // Only the first call builds the sequence. Later calls keep it and drop their
        // errorCallback until getInput clears the task. It needs initialize for the lobby model
        // and both setter methods, and it casts the PREPARE_LOBBY state to StatePrepareLobby,
        // which createView supplies.
        if (prepareLobbyTask == null) {
            prepareLobbyTask = new StartupSequence(model, this,
                    (StatePrepareLobby) getStateMachine().getState(StateKeys.PREPARE_LOBBY),
                    isMuted().getLobbyModel(), userProfile, this.busyHandler,
                    this.gameSearchHelper, this.lobbyHelper, this.playerInfo,
                    errorCallback, this.dialogFactory,
                    this.shopManager,
                    this.campaignProvider, this.gameLauncher);
        }
    }

    public void getInput() {
        // The task is released before it is dropped. Calling this with no task only assigns null,
        // and afterwards initPrepareLobby builds a new sequence.
        if (this.prepareLobbyTask != null) {
            this.prepareLobbyTask.release();
        }
        this.prepareLobbyTask = null;
    }

    @Override
    public StateBase createView(int stateKey, AppMvcController model) {
        // Read once per call. When VIP support is off, the three VIP keys skip their branches and
        // the method returns null.
        final boolean vipEnabled = model.getUserSettings().isVipSupport();

        if (stateKey == StateKeys.LOBBY) {
            // The lobby, prepare-lobby and user-switch states pass -1001 as their second argument.
            // Most popups pass -1002 and the game state passes -1003.
            return new StateLobby(stateKey,
                    -1001, model, this,
                    gameLauncher,
                    userProvider,
                    campaignProvider,
                    lobbyHelper,
                    busyHandler,
                    messageRouter);
        }

        if (stateKey == StateKeys.PREPARE_LOBBY) {
            return new StatePrepareLobby(stateKey,
                    -1001,
                    model, false, this, this.busyHandler);
        }

        if (stateKey == StateKeys.SETTINGS) {
            return new StateSettings(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.RATE_APP) {
            return new StateRateApp(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.NEXT_LEVEL_INFO) {
            return new StateNextLevelInfo(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.GENERIC_BONUS) {
            return new StateGenericBonus(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.OUT_OF_CREDITS) {
            return new StateOutOfCredits(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.GAME_SEARCH) {
            return new StateGameSearch(stateKey, -1002, model, false, gameSearchHelper);
        }

        if (stateKey == StateKeys.UPDATE_APP) {
            return new StateUpdateApp(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.WHATS_NEW) {
            return new StateWhatsNew(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.CHEATS) {
            // Cheats, stamp info and value picker draw a fresh IdGenerator id on every call, so
            // each build of these states gets a different second argument.
            return new StateCheats(stateKey, IdGenerator.nextId(),
                    model, false, this, this.cheatManager);
        }

        if (stateKey == StateKeys.UPGRADE_ACCOUNT_REMINDER) {
            return new StateUpgradeAccountReminder(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.STAMP_INFO) {
            // Needs shopManager from setDependencies, because the store is read from its model
            // while the state is built.
            return new StateStampInfo(stateKey, IdGenerator.nextId(),
                    model, false, this, shopManager.getModel3().getStore());
        }

        if (stateKey == StateKeys.VIDEO_AD) {
            return new StateVideoAd(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.WELCOME_BONUS) {
            return new StateWelcomeBonus(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.UPDATE_USER_AFTER_USER_SWITCH) {
            return new StateUpdateUserAfterUserSwitch(stateKey, -1001, model, false, this);
        }

        if (stateKey == StateKeys.DAILY_BONUS) {
            return new StateDailyBonus(stateKey, PopupStyles.BIG_POPUP, model, true, this);
        }

        if (stateKey == StateKeys.DAILY_BONUS_CONFIRMATION) {
            return new StateDailyBonusConfirmation(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.GAME) {
            // Mixes this class's models provider for user settings, the game list's filter state,
            // and the controller's isMuted value.
            return new StateGTAGame(stateKey, -1003, model,
                    this, isMuted().getUserSettings(), this.gameLauncher.getFilterState(), model.isMuted());
        }

        if (stateKey == StateKeys.LEVEL_UP_BONUS) {
            // Receives the user profile and the level, user settings and current game models.
            // setUserModels and initialize must have run first.
            return new StateLevelUpBonus(stateKey, -1002, model,
                    true, this,
                    this.userProfile,
                    isMuted().getLevelModel(),
                    getModel().getUserSettings(),
                    this.isMuted().getCurrentGameModel());
        }

        if (vipEnabled && stateKey == StateKeys.VIP_ADVANTAGES) {
            return new StateVIPAdvantages(stateKey, -1002, model, false, this);
        }

        if (vipEnabled && stateKey == StateKeys.VIP_LEVEL_UP) {
            return new StateVIPLevelUp(stateKey, -1002, model, true, this);
        }

        if (vipEnabled && stateKey == StateKeys.VIP_LEVEL_DOWN) {
            return new StateVIPLevelDown(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.POLICY_UPDATE) {
            return new StatePolicyUpdate(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.POLICY_UPDATE_MODAL) {
            return new StatePolicyUpdate(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.WIDGET_TEST) {
            return new StateWidgetTest(stateKey, PopupStyles.BIG_POPUP, model, true, this);
        }

        if (stateKey == StateKeys.HIGHROLLER_BALANCE_WARNING) {
            return new StateHighrollerBalanceWarning(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.RACES_INFORMATION) {
            return new StateRacesInformation(stateKey, -1002,
                    model, false, this);
        }

        if (stateKey == StateKeys.RACES_RULES) {
            return new StateRacesRules(stateKey, -1002,
                    model, false, this);
        }

        if (stateKey == StateKeys.RACES_SCORE) {
            return new StateRacesScore(stateKey, -1002,
                    model, true, this);
        }

        if (stateKey == StateKeys.GENERIC_WEBVIEW_POPUP) {
            return new StateGenericWebviewPopup(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.CAMPAIGN_EVENT_OVERVIEW) {
            return new StateCampaignEventOverview(stateKey, PopupStyles.BIG_POPUP, model, false, this, campaignProvider);
        }

        if (stateKey == StateKeys.CAMPAIGN_EVENT_POPUP) {
            return new StateCampaignEventPopup(stateKey, PopupStyles.BIG_POPUP, model, false, this, campaignProvider);
        }

        if (stateKey == StateKeys.FREE_SPINS_USER_CONFIRMATION) {
            return new StateFreeSpinsUserConfirmation(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.FREE_SPINS_FINISHED) {
            return new StateFreeSpinsFinished(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.CHALLENGES_INFORMATION) {
            return new StateChallengesInformation(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.CHALLENGES_COMPLETE) {
            return new StateChallengesComplete(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.GENERIC_REWARD) {
            return new StateGenericReward(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.BOOSTER_ACTIVATED) {
            return new StateBoosterActivated(stateKey, -1002, model, true, this);
        }

        if (stateKey == StateKeys.BOOSTER_EXPIRED) {
            return new StateBoosterExpired(stateKey, -1002, model,
                    false, this, model.getUserSettings(), gameSearchHelper);
        }

        if (stateKey == StateKeys.CONSENT_REMINDER) {
            return new StateConsentReminder(stateKey, -1002, model,
                    true, this);
        }

        if (stateKey == StateKeys.NOTIFICATION_REMINDER) {
            return new StateNotificationReminder(stateKey, PopupStyles.SMALL_POPUP, model,
                    false, this);
        }

        if (stateKey == StateKeys.VALUE_PICKER) {
            return new StateValuePicker(stateKey, IdGenerator.nextId(),
                    model, false, this);
        }

        if (stateKey == StateKeys.ORIENTATION_TEST) {
            return new StateOrientationTest(stateKey, -1002, model, false, this);
        }

        if (stateKey == StateKeys.VIDEO_LIMIT_WARNING) {
            return new StateVideoLimitWarning(stateKey, -1002, model, false, this, shopManager);
        }

        if (stateKey == StateKeys.VIDEO_WATCHED) {
            return new StateVideoWatched(stateKey, -1002, model, true, this);
        }

        if(stateKey == StateKeys.ICON_DOWNLOAD_CONFIRMATION){
            return new StateIconDownloadConfirmation(stateKey, PopupStyles.SETTINGS_POPUP, model, true, this);
        }

        // Reached for any key outside StateKeys and for the VIP keys while VIP support is off.
        return null;
    }

    public UserProfile getUserProfile() {
        return this.userProfile;
    }

    public DailyBonusModel getDailyBonusModel() {
        return this.notifier;
    }

    /* The names callers use for the user, the daily bonus and the models provider. */

    public UserProfile getTimeline() {
        return getUserProfile();
    }

    public UserProfile getUser() {
        return getUserProfile();
    }

    public TimedBonusModel getSessionInfo() {
        return getTimedBonusModel();
    }

    public ClaimableBonusModel getMessageRouter() {
        return getClaimableBonusModel();
    }

    /** The error texts (the primary request resolver of the controller). */
    public StringResolver getLocalizer() {
        // Reads the model field; getStringResolver returns the same resolver through getModel().
        return model.getPrimaryRequests();
    }

    public DailyBonusModel getNotifier() {
        return getDailyBonusModel();
    }

    public AppModelsProvider getModels() {
        return isMuted();
    }

    public AppModelsProvider getDataModels() {
        return isMuted();
    }

    public AppModelsProvider getModelsProvider() {
        return isMuted();
    }

    public AppModelsProvider getModelProvider() {
        return isMuted();
    }

    public AppModelsProvider getModelStore() {
        return isMuted();
    }

    public TimedBonusModel getTimedBonusModel() {
        return this.sessionInfo;
    }

    public ClaimableBonusModel getClaimableBonusModel() {
        return this.messageRouter;
    }

    public CoinShopComponent getShopManager() {
        return this.shopManager;
    }

    /**
     * Null before initPrepareLobby runs and again after getInput.
     */
    public StartupSequence getPrepareLobbyTask() {
        return this.prepareLobbyTask;
    }

    public LocalizationConfig getAnalytics() { return this.analytics; }

    public PairListener getEventTracker() {
        return this.eventTracker;
    }

    public SessionTracker getBonusHandler() {
        return this.bonusHandler;
    }

    public UserAttributeTracker getTracker() {
        return this.tracker;
    }

    public StringResolver getStringResolver() {
        // Gives the same resolver as getLocalizer, reached through getModel() instead of the model
        // field.
        return getModel().getPrimaryRequests();
    }
}
