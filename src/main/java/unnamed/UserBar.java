/*
 * Drives the top user bar shown in both the lobby and in-game states. It pushes balance, level,
 * VIP, inbox, race, challenge, timed-deal and booster data to the view through the facade, item
 * publisher, button and flag sources, keyed by the integer ids and property names declared below.
 * Data arrives from model property changes (collectDependencies) and from manager event streams
 * (onChanged); both routes are registered in the constructor and fed through a lifecycle
 * dispatcher. User input returns through onValueChanged and onFlagChanged. The lifecycle order is
 * onAttach, onInTransitionComplete, onEnter2 and onResume2, with the challenge switch timer and
 * the orientation listener removed again in onLeave.
 */
package unnamed;

import com.ixledor.gta.app.states.StateLobby;
import com.ixledor.gta.app.states.game.StateGTAGame;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;

public class UserBar extends ComponentWidget<UserBarComponent, AppMvcController> implements OrientationListener, DependencyCollector, ValueListener, FlagListener, ValueObserver<Object> {
    private static final String LOG_TAG = "USER BAR - ";
    /**
     * Each view id takes the next value from IdGenerator when the class initialises, so ids follow
     * declaration order and are distinct only as far as IdGenerator keeps them distinct.
     */
    public final static int CHECKBOX_HOME = IdGenerator.nextId();
    public final static int BUTTON_CLOSE_GAME = IdGenerator.nextId();
    public final static int BUTTON_RACES = IdGenerator.nextId();
    public final static int BUTTON_BUY_BIG = IdGenerator.nextId();
    public final static int BUTTON_BUY_SMALL = IdGenerator.nextId();
    public final static int BUTTON_DEAL = IdGenerator.nextId();
    public final static int BUTTON_BALANCE = IdGenerator.nextId();
    public final static int BUTTON_CURRENT_LEVEL = IdGenerator.nextId();
    public final static int BUTTON_SETTINGS = IdGenerator.nextId();
    public final static int BUTTON_VIP = IdGenerator.nextId();
    public final static int BUTTON_INBOX = IdGenerator.nextId();
    public final static int BUTTON_CHALLENGES = IdGenerator.nextId();
    public final static int LABEL_SHOP_BIG = IdGenerator.nextId();
    public final static int LABEL_SHOP_SMALL = IdGenerator.nextId();
    public final static int LABEL_INBOX = IdGenerator.nextId();
    public final static int LABEL_CURRENT_LEVEL = IdGenerator.nextId();
    public final static int LABEL_BALANCE = IdGenerator.nextId();
    public final static int LABEL_BALANCE_GLOW = IdGenerator.nextId();
    public final static int LABEL_DEAL = IdGenerator.nextId();
    public final static int LABEL_DURATION = IdGenerator.nextId();
    public final static int LABEL_CHALLENGE_VALUE_1 = IdGenerator.nextId();
    public final static int LABEL_CHALLENGE_VALUE_2 = IdGenerator.nextId();
    public final static int LABEL_CHALLENGE_MILESTONE = IdGenerator.nextId();
    public final static int LABEL_RACE_ACTIVE = IdGenerator.nextId();
    public final static int LABEL_BOOSTER_PERCENTAGE = IdGenerator.nextId();
    public final static int VALUESELECTOR_XP_PROGRESS = IdGenerator.nextId();
    public final static int VALUESELECTOR_XP_PROGRESS_BOOSTED = IdGenerator.nextId();
    public final static int VALUESELECTOR_VIP_PROGRESS = IdGenerator.nextId();
    public final static int BUTTON_HIDDEN_DEAL_BUTTON = IdGenerator.nextId();
    private final static String BUTTON_BUY_TEXT = "loc_shop";
    private final static String LABEL_DEAL_TEXT = "loc_scp_deal";
    /**
     * Keys written with getFacade().putOption; the view reads them to drive animations, visibility
     * and states that have no label or button of their own.
     */
    public static final String PROPERTY_ACTIVE_SALE = "property_active_sale";
    public static final String PROPERTY_RACES_ENABLED = "property_races_enabled";
    public static final String PROPERTY_VIP_TYPE = "vip_type";
    public static final String PROPERTY_CHALLENGES_SWITCH_ANIMATION = "property_challenges_switch_animation";
    public static final String PROPERTY_CHALLENGES_SHOW_MINBET_BG = "property_challenges_switch_background";
    public static final String PROPERTY_CHALLENGES_ENABLED = "property_challenges_enabled";
    public static final String PROPERTY_RACE_ACTIVATED = "property_race_activated";
    public static final String PROPERTY_CHALLENGES_ACTIVATED = "property_challenges_activated";
    public static final String PROPERTY_DEAL_END_ANIMATION = "property_deal_end_animation";
    public static final String PROPERTY_DEAL_ANIMATION = "property_fade_out_deal";
    public static final String PROPERTY_SHOW_BALANCE_IN_GAME = "property_show_balance_in_game";
    public static final String PROPERTY_BOOSTER_ACTIVE = "property_booster_active";
    public static final String PROPERTY_CONTAINER_VISIBILITY = "container_visibility";
    /**
     * Profile taken from the constructor; the update methods read it directly, so it must be
     * non-null once the widget is entered.
     */
    private final UserProfile playerInfo;
    private final BalanceFormatter moneyFormatter;
    private final SessionTracker inboxController;
    private final GameListComponent lobbyState;
    private final GameListModel lobbyRoom;
    /**
     * Fixed at construction from whether the owning state is a StateGameBase; lobby-only and
     * game-only branches throughout the class depend on it.
     */
    private final boolean inGame;
    private final CoinShopModel saleInfo;
    private final AppCheats dealTracker;
    private final FreespinsModel freeSpinsChecker;
    private final ChallengesModel challengeProvider;
    /**
     * Null until setViewMode runs, which happens on enter in the lobby; updateVipStatus compares
     * against Full, so the VIP bar stays hidden while this is null.
     */
    private ConfigProvider.Visibility viewMode;
    /**
     * Created lazily in onAttach and then kept, so repeated attaches reuse one fader.
     */
    private CoinpackFlow.SpecialDealFader countdown;
    /**
     * Set in onInTransitionComplete only when the state is a game state and null otherwise; a null
     * value makes isPortraitMode false and makes isChallengeCompleted report every challenge as
     * completed.
     */
    private GameInfo tableInfo;
    /**
     * Active race count from the last update, used to detect the change from zero races to some
     * races.
     */
    private int raceCount = 0;
    /**
     * Whether an XP booster is known to exist, set from booster events even when the timeline
     * check stops it being shown; onResume2 uses it to show the booster once resumed.
     */
    private boolean boosterActive;
    /**
     * Separate on/off flag used only by toggleBooster, independent of boosterActive.
     */
    private boolean boosterOn = false;
    /**
     * Handle of the periodic challenge label switch; non-null means a switch is running, and
     * onLeave cancels and clears it.
     */
    private Cancelable switchTimer;
    /**
     * Which challenge label is shown in the switch; reset to false in onAttach, so value 1 is
     * shown first.
     */
    private boolean challengeSwitchPhase;
    private final AppConfig.FeatureState racesState;
    private final AppConfig.FeatureState challengesState;
    private final String minBetLabel;
    private final String dayAbbreviation;

    /**
     * The constructor takes the shared models and wires up every data source, but it touches no
     * view ids; those are first set in onAttach.
     */
    public UserBar(StateBase state, int ownId, UserBarComponent comp, GameListComponent lobbyComp, CoinShopModel saleInfo, UserProfile playerInfo, BalanceFormatter moneyFormatter, SessionTracker inboxController) {
        super(state, ownId, comp);
        this.playerInfo = playerInfo;
        this.moneyFormatter = moneyFormatter;
        this.inboxController = inboxController;
        this.lobbyState = lobbyComp;
        // The filter model supplies current_filter and currentRoom for the home checkbox and the
        // free-spins request.
        this.lobbyRoom = lobbyState.getFilterState();
        this.inGame = state instanceof StateGameBase;
        this.saleInfo = saleInfo;
        this.dealTracker = getContext().getPlatformSettings();
        // Both models come from the LobbyNavigator child that getChildAt returns, so that child
        // must already exist when the constructor runs.
        this.freeSpinsChecker = this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).isMuted().getFreespinsModel();
        this.challengeProvider = this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).isMuted().getChallengesModel();
        this.racesState = getContext().getUserSettings().getRacesState();
        this.challengesState = getContext().getUserSettings().getChallengesState();
        // Localised strings are fetched and upper-cased once here and then reused on every
        // challenge label update.
        this.minBetLabel = getString("loc_challenges_min_bet").toUpperCase();
        this.dayAbbreviation = getString("loc_day_abbr").toUpperCase();

        // Every attachment below is added to this dispatcher, which is created with the EnterLeave
        // lifecycle event, so the widget only gets model changes and events through the dispatcher
        // and not from direct subscription.
        ActivationDispatcher listeners = DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave);
        // Property names listed in each ObserverAttachment must match the strings that
        // collectDependencies checks for; a name added on one side only will never trigger an
        // update.
        listeners
                .addListener(new ObserverAttachment(this.playerInfo, this, "funMoney", "experiencePoints", "currentLevelMaxXP", "level", "vipStatus", "inboxBadgeCount"))
                .addListener(new ObserverAttachment(lobbyRoom, this, "current_filter", "currentRoom"))
                .addListener(new ObservableSubscription<>(getContext().getBonusState().getObservable(), this))
                .addListener(new ObserverAttachment(this.saleInfo, this, "ActiveSale"))
                .addListener(new ObservableSubscription<>(getContext().getAccountState().getEvents(), this))
                ;

        // Session, lobby and game event streams matter only inside a game; the cast relies on
        // inGame, which is true only when the state is a StateGameBase.
        if (inGame) {
            listeners
                    .addListener(new ObservableSubscription<>(getContext().getSessionController().getEvents(), this))
                    .addListener(new ObservableSubscription<>(getContext().getLobbyState().getEventPublisher(), this))
                    .addListener(new ObservableSubscription<>(((StateGameBase) state).getGameEvents(), this));
        }
    }

    @Override
    public void onAttach() {
        // Sets the initial view content every time the widget attaches, before any model data has
        // been delivered.
        super.onAttach();
        ViewEventListener viewListener = this.getViewListener();

        // The three progress selectors are cleared first and the two XP selectors are then given
        // 0, 100 and 1, so the percentage from getLevelProgressPercent can be written straight
        // into them.
        getFacade().removePage(VALUESELECTOR_XP_PROGRESS);
        getFacade().removePage(VALUESELECTOR_XP_PROGRESS_BOOSTED);
        getFacade().removePage(VALUESELECTOR_VIP_PROGRESS);
        viewListener.onRectChanged(VALUESELECTOR_XP_PROGRESS, 0, 100, 1);
        viewListener.onRectChanged(VALUESELECTOR_XP_PROGRESS_BOOSTED, 0, 100, 1);

        // Each control id gets a "hint:" string through the facade; the home checkbox goes through
        // the flag variant with true.
        getFacade().logMessageWithFlag(CHECKBOX_HOME, null, null, true);
        getFacade().logMessage(BUTTON_CLOSE_GAME, null, "hint:close game");
        getFacade().logMessage(BUTTON_RACES, null, "hint:races");
        getFacade().logMessage(BUTTON_SETTINGS, null, "hint:settings");
        getFacade().logMessage(BUTTON_BUY_BIG, null, "hint:buy");
        getFacade().logMessage(BUTTON_BUY_SMALL, null, "hint:buy");
        getFacade().logMessage(BUTTON_DEAL, null, "hint:deal");
        getFacade().logMessage(BUTTON_BALANCE, null, "hint:balance");
        getFacade().logMessage(BUTTON_CURRENT_LEVEL, null, "hint:level");
        getFacade().logMessage(BUTTON_VIP, null, "hint:vip level");
        getFacade().logMessage(BUTTON_INBOX, null, "hint:inbox");
        getFacade().logMessage(BUTTON_CHALLENGES, null,"hint:challenges");
        getFacade().logMessage(BUTTON_HIDDEN_DEAL_BUTTON, null, "hint:deal");

        // This local UserProfile comes from the screen and shadows the field. When it is null, the
        // balance shows "-" and the progress starts at 0.
        UserProfile playerInfo = getComponent().getBar();
        getFacade().setPageTitle(LABEL_SHOP_BIG, getString(BUTTON_BUY_TEXT).toUpperCase());
        getFacade().setPageTitle(LABEL_SHOP_SMALL, getString(BUTTON_BUY_TEXT).toUpperCase());
        // With a profile of 1234 fun money the label gets formatBalance(1234, true); with no
        // profile it gets "-".
        getFacade().setPageTitle(LABEL_BALANCE, playerInfo != null ? moneyFormatter.formatBalance(playerInfo.getFunMoney(), true) : "-");
        getFacade().setPageTitle(LABEL_BALANCE_GLOW, "");
        getFacade().setPageTitle(LABEL_INBOX, "");
        getFacade().setPageTitle(LABEL_DEAL, getString(LABEL_DEAL_TEXT));
        getFacade().setPageTitle(LABEL_DURATION, null);
        // Race and challenge labels start as "-" until onEnter2 or an event gives them real
        // values.
        getFacade().setPageTitle(LABEL_RACE_ACTIVE, "-");
        getFacade().setPageTitle(LABEL_CHALLENGE_VALUE_1, "-");
        getFacade().setPageTitle(LABEL_CHALLENGE_MILESTONE, "-");
        getFacade().setPageTitle(LABEL_CHALLENGE_VALUE_2, "-");

        // The inbox badge starts hidden; updateInboxBadge shows it once the count is above zero.
        getItemPublisher().setVisible(LABEL_INBOX, false);

        int xpOverToLevel = 0;
        if (playerInfo != null) {
            xpOverToLevel = playerInfo.getLevelProgressPercent();
        }

        if (playerInfo != null) {
            getFacade().setPageTitle(LABEL_CURRENT_LEVEL, String.valueOf(playerInfo.getLevel()));
        }
        // Both XP selectors get the same percentage; the boosted one is only told apart by the
        // booster property.
        viewListener.onSizeChanged(VALUESELECTOR_XP_PROGRESS, xpOverToLevel);
        viewListener.onSizeChanged(VALUESELECTOR_XP_PROGRESS_BOOSTED, xpOverToLevel);
        ObservableSource observableSource = getButtons();
        // Registers this widget for button clicks (onValueChanged) and, two lines below, checkbox
        // changes (onFlagChanged).
        observableSource.addValueListener(this);
        // The VIP and hidden deal buttons start hidden; updateVipStatus and setViewMode decide
        // later whether VIP shows.
        observableSource.setVisible(BUTTON_VIP, false);
        observableSource.setVisible(BUTTON_HIDDEN_DEAL_BUTTON, false);
        getFlags().addFlagListener(this);

        getFacade().putOption(PROPERTY_RACES_ENABLED, racesState);
        getFacade().putOption(PROPERTY_CHALLENGES_ENABLED, challengesState);

        // The in-game balance is shown only when both races and challenges are OFF; the same rule
        // sits in updateBalanceVisibility and updateBalanceVisibilityForChallenge, so a change
        // here must be made there too.
        if (racesState == AppConfig.FeatureState.OFF && challengesState == AppConfig.FeatureState.OFF) {
            getFacade().putOption(PROPERTY_SHOW_BALANCE_IN_GAME, true);
        } else {
            getFacade().putOption(PROPERTY_SHOW_BALANCE_IN_GAME, false);
        }

        if (countdown == null)
            countdown = new CoinpackFlow.SpecialDealFader(getFacade(), getContext().getScheduler());

        challengeSwitchPhase = false;
        // The booster label starts with a fixed "+50%" and hidden; updateBoosterPercentage
        // replaces the text when a booster event arrives.
        getFacade().setPageTitle(LABEL_BOOSTER_PERCENTAGE, "+50%");
        getItemPublisher().setVisible(LABEL_BOOSTER_PERCENTAGE, false);
    }

    @Override
    public void onInTransitionComplete(int reason, Object data) {
        super.onInTransitionComplete(reason, data);

        // Resolves the current game only in a game state; lobby states get null, which turns off
        // portrait handling and the per-game challenge check.
        tableInfo = getState() instanceof StateGameBase ? this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).isMuted().getCurrentGameModel().getGame() : null;

        // Both challenge options are cleared before the switch may restart, so no leftover
        // animation phase or min-bet background is kept from a former game.
        getFacade().putOption(PROPERTY_CHALLENGES_SWITCH_ANIMATION, null);
        getFacade().putOption(PROPERTY_CHALLENGES_SHOW_MINBET_BG, null);
        if (inGame) {
            if (challengesState == AppConfig.FeatureState.ON) {
                // Starts the alternating challenge labels only in a game with challenges ON;
                // startChallengeSwitch does nothing if a timer is already running.
                startChallengeSwitch();
            }
        }

        ObservableSource observableSource = getButtons();
        // The buy, balance and deal buttons are enabled only here, once the transition has
        // finished.
        observableSource.setEnabled(BUTTON_BUY_BIG, true);
        observableSource.setEnabled(BUTTON_BUY_SMALL, true);
        observableSource.setEnabled(BUTTON_BALANCE, true);
        observableSource.setEnabled(BUTTON_DEAL, true);
        // Registers for orientation changes; onLeave removes this listener again through the same
        // service.
        getContext().createAbbService().addListener(this);
    }

    @Override
    public void onEnter2(int reason, Object data) {
        super.onEnter2(reason, data);

        // In a game the race, challenge and free-spins data are refreshed on enter; in the lobby
        // only the view mode is set, to Full.
        if (inGame) {
            // raceCount is seeded here so that the next race event can tell whether races went
            // from none to some.
            raceCount = this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).isMuted().getRaceModel().getActiveRaces().size();
            showActiveRaces(raceCount);
            updateChallengeLabels(challengeProvider.getActiveChallenge());
            requestRoomList();
        } else {
            setViewMode(ConfigProvider.Visibility.Full);
        }
    }

    @Override
    public void onResume2(int reason, Object data) {
        // Refreshes every profile-driven control on each resume, since changes may have come in
        // while the widget was not listening.
        super.onResume2(reason, data);

        LobbyNavigator lobby = this.getChildAt(LobbyNavigator.COMPONENT_KEY);

        updateCloseGameButton();
        updateHomeCheckbox();
        updateBalance();
        updateLevel();

        // VIP status is fetched on the thread pool; the success handler calls updateVipStatus,
        // which moves its own view work onto the primary executor.
        ChainableTask.runOn(ExecutorHolder.threadPool, VipBackendUseCases.createFetchVipStatus(lobby))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object v) {
                        updateVipStatus();
                    }
                })
                .start();

        updateInboxBadge();
        // A booster that arrived while the timeline check failed was only remembered in
        // boosterActive; the flag is cleared and activateBooster shows it now.
        if (boosterActive) {
            boosterActive = false;
            activateBooster();
        }
    }

    @Override
    public void onLeave(int reason) {
        super.onLeave(reason);
        // The periodic switch is cancelled and cleared so the next onInTransitionComplete can
        // start a new one and no callback keeps running after leave.
        if (switchTimer != null) {
            switchTimer.cancel();
            switchTimer = null;
        }
        getContext().createAbbService().removeListener(this);
    }

    private void requestRoomList() {
        // Builds the free-spins state request from the context, free-spins model and filter model
        // and starts it at once; nothing in this class waits for its result.
        FreeSpinsRequests.requestFreeSpinsState(getContext(), freeSpinsChecker, lobbyRoom).start();
    }

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> strings) {
        if (dataModel instanceof UserProfile) {
            if (strings.contains("funMoney"))
                updateBalance();

            if (strings.contains("experiencePoints") || strings.contains("currentLevelMaxXP") || strings.contains("level"))
                updateLevel();

            if (strings.contains("vipStatus"))
                updateVipStatus();

            if (strings.contains("inboxBadgeCount"))
                updateInboxBadge();
        } else if (dataModel instanceof GameListModel) {
            if (strings.contains("current_filter") || strings.contains("currentRoom"))
                updateHomeCheckbox();
        } else if (dataModel instanceof CoinShopModel) {
            if (strings.contains("ActiveSale"))
                getFacade().putOption(PROPERTY_ACTIVE_SALE, saleInfo.isActiveSale());
        }
    }

    private boolean isPortraitMode() {
        // Portrait counts only inside a game, because tableInfo is null in the lobby.
        return tableInfo != null && getContext().createAbbService().getOrientation() == ScreenOrientation.Portrait;
    }

    private void setDealVisible(boolean v) {
        // The deal animation property and the duration label are always switched together.
        getFacade().putOption(PROPERTY_DEAL_ANIMATION, v);
        getItemPublisher().setVisible(LABEL_DURATION, v);

    }

    private void updateDealTimer(String text, long millisLeft) {
        // A positive remaining time shows the text and schedules the fade; zero or a negative time
        // only clears the text. From 10000 ms upward the end animation property is reset to null,
        // so it can only stay set when less than ten seconds are left.
        if ((millisLeft > 0)) {
            getItemPublisher().publish(LABEL_DURATION, text);
            if (millisLeft >= 10000L)
                getFacade().putOption(PROPERTY_DEAL_END_ANIMATION, null);
            countdown.scheduleFade(millisLeft);
        } else {
            getItemPublisher().publish(LABEL_DURATION, "");
        }
    }

    private void updateCloseGameButton() {
        // The close button is visible only in a game; setCloseGameEnabled controls whether it is
        // enabled.
        getButtons().setVisible(BUTTON_CLOSE_GAME, inGame);
    }

    private void updateHomeCheckbox() {
        FilterRegistry.FilterType filter = lobbyRoom.getCurrentFilter();
        SlotGroup slotGroup = lobbyRoom.getCurrentRoom();

        // Home is checked only for the Default filter with no room selected; any other filter or a
        // chosen room unchecks it.
        boolean homeCheckBoxOn = (filter == FilterRegistry.FilterType.Default && slotGroup == null);
        getFlags().setChecked(CHECKBOX_HOME, homeCheckBoxOn);
        // The checkbox is hidden in a game, and onFlagChanged ignores it there as well.
        getFlags().setVisible(CHECKBOX_HOME, !inGame);
    }

    private void updateInboxBadge() {
        // The count and publisher are read on the calling thread and the view is changed on the
        // primary executor. With 3 unread items the label reads "3" and is visible unless the game
        // is in portrait; with 0 it is hidden and emptied.
        final int count = playerInfo.getInboxBadgeCount();
        final ItemPublisher publisher = getItemPublisher();
        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                if (count > 0) {
                    publisher.setVisible(LABEL_INBOX, !isPortraitMode());
                    publisher.publish(LABEL_INBOX, String.valueOf(count));
                } else {
                    publisher.setVisible(LABEL_INBOX, false);
                    publisher.publish(LABEL_INBOX, "");
                }
            }
        });
    }

    private void updateVipStatus() {
        // Status is read before posting; a null status gives a null rank, which is not BLACK, so
        // the progress bar is still shown when the view mode is Full.
        final VipStatus status = playerInfo.getVipStatus();
        final ControllerFacade facade = getFacade();
        final ObservableSource buttons = getButtons();
        final ViewEventListener viewListener = getViewListener();

        ExecutorHelper.executeOnPrimary(new Runnable() {
            @Override
            public void run() {
                RankTier type = null;
                if (status != null)
                    type = status.getRank();

                facade.putOption(PROPERTY_VIP_TYPE, type);
                // The VIP button is hidden in game portrait and shown otherwise, whatever the view
                // mode set before.
                buttons.setVisible(BUTTON_VIP, !isPortraitMode());

                VipBadges.setVipProgressBar(viewListener, VALUESELECTOR_VIP_PROGRESS, status);
                viewListener.setVisible(VALUESELECTOR_VIP_PROGRESS, type != RankTier.BLACK && viewMode == ConfigProvider.Visibility.Full);
            }
        });
    }

    private void updateBalance() {
        final String text;
        FreespinsModel fs = freeSpinsChecker;
        GameInfo game = tableInfo;

        // In a game with free spins active for the current game's default value, the balance label
        // shows the free-spins text instead of the amount.
        if (inGame && fs != null && game != null && fs.isActive(game.getDefaultValue())) {
            text = getContext().getStringLookup().getText("loc_freespins");
        } else {
            text = moneyFormatter.formatBalance(playerInfo.getFunMoney(), true);
        }
        getItemPublisher().publish(LABEL_BALANCE, text);
    }

    private void updateLevel() {
        int xpOverToLevel;
        // Shows "-" when the profile has no level data, but the progress percentage is still
        // written.
        String currentLevel = playerInfo.hasLevelData() ? String.valueOf(playerInfo.getLevel()) : "-";
        xpOverToLevel = playerInfo.getLevelProgressPercent();
        getItemPublisher().publish(LABEL_CURRENT_LEVEL, currentLevel);
        ViewEventListener viewListener = getViewListener();
        viewListener.onSizeChanged(VALUESELECTOR_XP_PROGRESS, xpOverToLevel);
        viewListener.onSizeChanged(VALUESELECTOR_XP_PROGRESS_BOOSTED, xpOverToLevel);
    }

    @Override
    public void onFlagChanged(int id, boolean state) {
        // Only the lobby home checkbox is handled; the cast to StateLobby below relies on the
        // inGame check.
        if (id == CHECKBOX_HOME && !inGame) {
            LogFacade.info(LOG_TAG + "onChecked: CHECKBOX_HOME");

            if (state) {
                lobbyState.getAnalytics().track(TrackingEvent.Events.filterActivated(FilterRegistry.FilterType.Default.toString()));
                final GameListState gameListState = ((StateLobby) getState()).getGamesList();
                SlotGroup slotGroup = lobbyRoom.getCurrentRoom();
                // With a room selected, checking home just clears the category; otherwise it
                // resets the last played game to -1, turns on the list fade-in and sorts by the
                // Default filter.
                if (slotGroup != null) {
                    gameListState.clearCategory();
                } else {
                    lobbyRoom.setGamelistFadeIn(true);
                    playerInfo.setLastPlayedGameId(-1);
                    gameListState.sortGames(FilterRegistry.FilterType.Default, false);
                }
            } else {
                // Unchecking is undone at once, so the box stays checked and the tap scrolls the
                // list to the top instead.
                getFlags().setChecked(id, true);
                ((StateLobby) getState()).getGamesList().scrollListToTop();
            }
        }
    }

    @Override
    public void onValueChanged(int id) {
        // Each branch maps one or more button ids to a navigation action; an unknown id is only
        // logged.
        LogFacade.info(LOG_TAG + "click: " + id);
        if (id == BUTTON_SETTINGS) {
            this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).restart();
        } else if (BUTTON_BUY_BIG == id || BUTTON_BALANCE == id || id == BUTTON_BUY_SMALL) {
            getComponent().getRoot()
                    .showShop(CoinShopComponent.ShopTabType.COINSHOP, false);
        } else if (BUTTON_DEAL == id || BUTTON_HIDDEN_DEAL_BUTTON == id)
            getComponent().getRoot().showTimedCoinShop();
        else if (BUTTON_CHALLENGES == id) {
            this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).openChallengesInformation();
        } else if (BUTTON_CURRENT_LEVEL == id) {
            this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).isConnected();
        }
        else if (BUTTON_VIP == id) {
            getComponent().getStateMachine().openState(LobbyNavigator.StateKeys.VIP_ADVANTAGES, null);
        } else if (BUTTON_INBOX == id) {
            // Opening the inbox resets the session tracker and zeroes the badge count, which
            // through the profile observer hides the badge.
            inboxController.reset();
            playerInfo.setInboxBadgeCount(0);
        } else if (BUTTON_CLOSE_GAME == id) {
            // Closing is only requested in a game; the three null arguments go straight to
            // closeGameWhenReady.
            if (inGame)
                ((StateGameBase) getState()).closeGameWhenReady(null, null, null);
        } else if (BUTTON_RACES == id) {
            final Race.RaceType type;
            // The race type comes from the game state only for StateGTAGame; the lobby and other
            // game states pass null.
            if (inGame && getState() instanceof StateGTAGame)
                type = ((StateGTAGame) getState()).openUpdateApp();
            else type = null;
            this.<LobbyNavigator>getChildAt(LobbyNavigator.COMPONENT_KEY).showRacesInformation(type, (BusyComponentState) getState());
        }


    }

    public void setViewMode(ConfigProvider.Visibility m) {
        // Stored first so that later updateVipStatus calls can check for Full.
        this.viewMode = m;

        // Full turns on everything; SettingsCloseBuy shows settings and the big buy button;
        // SettingsClose shows only settings; Hidden shows none of them and also hides the
        // container. Level, inbox, VIP, races, progress and balance need Full.
        final boolean activateButtonsAndLabels = m != ConfigProvider.Visibility.Hidden && m == ConfigProvider.Visibility.Full;
        final boolean activateSetting = m != ConfigProvider.Visibility.Hidden && (m == ConfigProvider.Visibility.Full || m == ConfigProvider.Visibility.SettingsClose || m == ConfigProvider.Visibility.SettingsCloseBuy);
        final boolean activateBuyButtons = m != ConfigProvider.Visibility.Hidden && (m == ConfigProvider.Visibility.Full || m == ConfigProvider.Visibility.SettingsCloseBuy);

        final boolean hide = m == ConfigProvider.Visibility.Hidden;
        // The flags are computed now, but the view changes run later as a scheduler post, so
        // reading the view right after this call may still show the old mode.
        getContext().getScheduler().post(new Runnable() {
            @Override
            public void run() {
                ObservableSource buttons = getButtons();
                ItemPublisher itemPublisher = getItemPublisher();

                buttons.setVisible(BUTTON_SETTINGS, activateSetting);

                buttons.setVisible(BUTTON_INBOX, activateButtonsAndLabels);
                buttons.setVisible(BUTTON_CURRENT_LEVEL, activateButtonsAndLabels);
                buttons.setVisible(BUTTON_BUY_BIG, activateBuyButtons);
                buttons.setVisible(BUTTON_VIP, activateButtonsAndLabels);
                // The races button also rereads the current races setting at run time and stays
                // hidden when it is OFF.
                boolean showRacesButton = activateButtonsAndLabels && getContext().getUserSettings().getRacesState() != AppConfig.FeatureState.OFF;
                buttons.setVisible(BUTTON_RACES, showRacesButton);

                ViewEventListener viewListener = getViewListener();

                // Unlike updateVipStatus, this requires a non-null VIP status before showing the
                // progress bar.
                viewListener.setVisible(
                        VALUESELECTOR_VIP_PROGRESS,
                        activateButtonsAndLabels && playerInfo != null && playerInfo.getVipStatus() != null && playerInfo.getVipStatus().getRank() != RankTier.BLACK
                );
                viewListener.setVisible(VALUESELECTOR_XP_PROGRESS, activateButtonsAndLabels);
                viewListener.setVisible(VALUESELECTOR_XP_PROGRESS_BOOSTED, activateButtonsAndLabels);

                itemPublisher.setVisible(LABEL_BALANCE, activateButtonsAndLabels);
                itemPublisher.setVisible(LABEL_CURRENT_LEVEL, activateButtonsAndLabels);

                // hide whole bar
                getFacade().putOption(PROPERTY_CONTAINER_VISIBILITY, !hide);

                // also apply the visibility to the state's top container
                StateBase state = getState();
                // Each step of the top-container lookup is null-checked, so a state without that
                // container is skipped without error.
                if (state != null) {
                    ViewStateContainer viewStateContainer = state.openGeneralTerms();
                    if (viewStateContainer != null) {
                        ControllerFacade controllerFacade = viewStateContainer.getFacade();
                        if (controllerFacade != null) {
                            controllerFacade.putOption(PROPERTY_CONTAINER_VISIBILITY, !hide);
                        }
                    }
                }
            }
        });
    }

    public void setCloseGameEnabled(boolean enable) {
        getButtons().setEnabled(BUTTON_CLOSE_GAME, enable);
    }

    public void showActiveRaces(final int active) {
        // The callback is built and then run once right away; nothing schedules it again here.
        final Scheduler.RepeatCallback updateWithData = new Scheduler.RepeatCallback() {
            @Override
            public boolean call() {
                String text;

                // With 2 active races, active_leaderboards is set to "2" in the format values and
                // the formatted text is upper-cased; with 0 the label shows "-".
                if (active > 0) {
                    Hashtable values = new Hashtable();
                    values.put("active_leaderboards", Integer.toString(active));
                    text = getContext().getStringLookup().format("loc_leaderboard_active", values);
                    getItemPublisher().publish(LABEL_RACE_ACTIVE, text.toUpperCase());
                } else {
                    getItemPublisher().publish(LABEL_RACE_ACTIVE, "-");
                }

                // Races are marked inactive when their setting is TEMPORARY_OFF and active in
                // every other case, OFF included.
                getFacade().putOption(PROPERTY_RACES_ENABLED, getRacesVisibility());
                return true;
            }
        };
        updateWithData.call();
    }

    private ActionBarController.VisibilityState getRacesVisibility() {
        return getContext().getUserSettings().getRacesState() == AppConfig.FeatureState.TEMPORARY_OFF
                ? ActionBarController.VisibilityState.inactive
                : ActionBarController.VisibilityState.active;
    }

    public void clearRaceActivated() {
        getFacade().putOption(PROPERTY_RACE_ACTIVATED, null);
    }

    public void updateBalanceVisibility() {
        // Same rule as in onAttach: the balance appears in a game only when races and challenges
        // are both OFF.
        if (racesState == AppConfig.FeatureState.OFF && challengesState == AppConfig.FeatureState.OFF) {
            getFacade().putOption(PROPERTY_SHOW_BALANCE_IN_GAME, true);
        } else {
            getFacade().putOption(PROPERTY_SHOW_BALANCE_IN_GAME, false);
        }
    }

    private void updateChallengeLabels(Challenge challenge) {
        String value1 = "-";
        String value2 = "-";
        String milestone = "-";
        boolean showMinBet = false;

        // The maximum bet is looked up before the challenge null check and is 0 outside a game.
        long gameAnalyticsMax = getGameAnalyticsMax();

        if (challenge != null) {
            Challenge.Milestone current = challenge.currentMilestone;
            boolean isJackPotOnly = (current == null);

            // A null current milestone makes isChallengeCompleted return true, so the min-bet
            // branch below is only reached with a non-null milestone.
            showMinBet = !isChallengeCompleted(challenge, gameAnalyticsMax);

            if (!showMinBet) {
                // A challenge with no current milestone shows its number of milestones as the
                // milestone value and 100% as progress.
                milestone = String.valueOf(isJackPotOnly ? challenge.milestones.size() : current.order);
                final long time = ChallengeUtils.getRemainingTime(challenge) / 1000L;
                // With progress 30 and target 120, 30 / 120 * 100 = 25, so the label reads "25%";
                // the remaining time is turned from milliseconds into seconds before formatting.
                value1 = (isJackPotOnly ? 100 : (int) Math.floor((double) current.progress / (double) current.target * 100)) + "%";
                value2 = formatTime(time);
            } else { //color and min bet label
                // When the milestone's deadline is above the max bet, the labels show the
                // milestone number, the deadline as a balance and the min-bet text.
                milestone = String.valueOf(current.order);
                value1 = getContext().getBalanceFormatter().formatBalance(current.deadline, false);
                value2 = minBetLabel;

            }
        }
        // Min-bet background and all three labels are always written, so a null challenge resets
        // them all to "-" and no background.
        getFacade().putOption(PROPERTY_CHALLENGES_SHOW_MINBET_BG, showMinBet);
        getItemPublisher().publish(LABEL_CHALLENGE_VALUE_1, value1);
        getItemPublisher().publish(LABEL_CHALLENGE_VALUE_2, value2);
        getItemPublisher().publish(LABEL_CHALLENGE_MILESTONE, milestone);

    }

    /**
     * Synchronized and guarded by the null check, so a second call while a timer is running does
     * not start another one.
     */
    private synchronized void startChallengeSwitch() {
        if (switchTimer == null) {
            // The first visible label follows the current phase; with the phase false, value 1
            // shows and value 2 is hidden.
            getItemPublisher().setVisible(LABEL_CHALLENGE_VALUE_1, !challengeSwitchPhase);
            getItemPublisher().setVisible(LABEL_CHALLENGE_VALUE_2, challengeSwitchPhase);
            switchTimer = Scheduler.schedulePeriodic(
                    getContext().getScheduler(),
                    new Scheduler.RepeatCallback() {
                        @Override
                        public boolean call() {
                            // Each tick posts the current phase to the view and then flips it, so
                            // the view gets false, true, false and so on; the callback returns
                            // true every time.
                            getFacade().putOption(PROPERTY_CHALLENGES_SWITCH_ANIMATION, challengeSwitchPhase);
                            challengeSwitchPhase = !challengeSwitchPhase;
                            return true;
                        }
                    },
                    15000L,
                    5000L
            );
        }
    }

    private String formatTime(long seconds) {
        // The same upper-cased day abbreviation is passed for both string arguments, with false as
        // the last flag.
        return AdvantageHelper.formatTimestampSeconds(
                seconds,
                dayAbbreviation,
                dayAbbreviation,
                false
        );
    }

    private void updateChallengeTime(long seconds, boolean completed) {
        // Countdown seconds are shown only when the challenge counts as completed; in the min-bet
        // view, value 2 keeps the min-bet text.
        if (completed) {
            getItemPublisher().publish(LABEL_CHALLENGE_VALUE_2, formatTime(seconds));
        }
    }

    private void activateBooster() {
        getFacade().putOption(PROPERTY_BOOSTER_ACTIVE, true);
    }

    private void deactivateBooster() {
        getFacade().putOption(PROPERTY_BOOSTER_ACTIVE, false);
    }

    private void updateBoosterPercentage(Booster boosterPercentage) {
        // With a booster whose percentage is 25 the label reads "+25%".
        getItemPublisher().publish(LABEL_BOOSTER_PERCENTAGE,  "+" + boosterPercentage.getPercentage() + "%");
    }

    public void toggleBooster() {
        // Switches the booster property based on boosterOn alone, without looking at
        // boosterActive.
        if (!boosterOn)
            activateBooster();
        else
            deactivateBooster();
        boosterOn = !boosterOn;
    }

    private void updateBalanceVisibilityForChallenge(Challenge activeChallenge) {
        // The rule is applied only when no challenge is active; an active challenge leaves the
        // current setting as it is.
        if (activeChallenge == null) {
            if (racesState == AppConfig.FeatureState.OFF && challengesState == AppConfig.FeatureState.OFF) {
                getFacade().putOption(PROPERTY_SHOW_BALANCE_IN_GAME, true);
            } else {
                getFacade().putOption(PROPERTY_SHOW_BALANCE_IN_GAME, false);
            }
        }
    }

    // Listening to several Managers
    @Override
    public void onChanged(Object event) {
        // Events from every subscribed stream arrive here and are split by their runtime type;
        // unknown types are ignored.
        if (event instanceof BoosterManager.Event) {
            onBoosterEvent((BoosterManager.Event) event);
        } else if (event instanceof TimedCoinpackManager.CoinpackEvent) {
            onDealEvent((TimedCoinpackManager.CoinpackEvent) event);
        } else if (event instanceof LeaderboardManager.LeaderboardEvent) {
            onRaceListChanged((LeaderboardManager.LeaderboardEvent) event);
        } else if (event instanceof ChallengeManager.ChallengeMessage) {
            onChallengeEvent((ChallengeManager.ChallengeMessage) event);
        } else if (event instanceof StateGameBase.GameEvent) {
            onGameEvent((StateGameBase.GameEvent) event);

        }
    }

    private void onRaceListChanged(LeaderboardManager.LeaderboardEvent event) {
        if (event instanceof LeaderboardManager.RacesUpdateEvent
                || event instanceof LeaderboardManager.RacesListEvent
                || event instanceof LeaderboardManager.RacesChangedEvent) {

            LobbyNavigator lobby = this.getChildAt(LobbyNavigator.COMPONENT_KEY);
            List<Race> races = lobby.isMuted().getRaceModel().getActiveRaces();
            // A null race list counts as zero races.
            int count = (races != null) ? races.size() : 0;

            showActiveRaces(count);

            // Going to zero races reapplies the balance rule; going from zero to some races (for
            // example raceCount 0 and count 2) clears the race activated property.
            if (count == 0) {
                updateBalanceVisibility();
            } else if (count > 0 && raceCount == 0) {
                clearRaceActivated();
            }

            // Stored after the checks above, since they compare against the former count.
            raceCount = count;
        }
    }

    private void onDealEvent(TimedCoinpackManager.CoinpackEvent event) {
        if (event instanceof TimedCoinpackManager.CoinpackStageActiveEvent
                || event instanceof TimedCoinpackManager.CoinpackStageActivatedEvent) {

            // An active or activated stage with no coinpack hides the deal and clears the timer
            // text, just as deactivation does.
            if (event.coinpack != null) {
                setDealVisible(true);
            } else {
                setDealVisible(false);
                updateDealTimer("", 0);
            }

        } else if (event instanceof TimedCoinpackManager.CoinpackDeactivatedEvent) {
            setDealVisible(false);
            updateDealTimer("", 0);
        } else if (event instanceof TimedCoinpackManager.CoinpackCountdownEvent) {
            TimedCoinpackManager.CoinpackCountdownEvent eventForUpdate = ((TimedCoinpackManager.CoinpackCountdownEvent) event);
            updateDealTimer(eventForUpdate.timeLeftText, eventForUpdate.millisLeft);
        }
    }

    private void onBoosterEvent(BoosterManager.Event event) {
        if (event instanceof BoosterManager.AddedEvent) {
            BoosterManager.AddedEvent addedEvent = (BoosterManager.AddedEvent) event;
            // Only XP boosters are handled; other types leave the state unchanged.
            if (addedEvent.booster.getType() == Booster.BoosterType.Xp) {
                updateBoosterPercentage(addedEvent.booster);
                boosterActive = true;
                // The booster is shown now only if getTimeline() on the state is true; otherwise
                // boosterActive waits for onResume2.
                if (getState().getTimeline()) {
                    activateBooster();
                }
            }
        } else if (event instanceof BoosterManager.BoostersEvent) {
            BoosterManager.BoostersEvent boostersEvent = (BoosterManager.BoostersEvent) event;
            // The event holds the full set of boosters by type, so boosterActive is set from
            // whether an XP entry is present, not just switched on.
            boosterActive = boostersEvent.boostersByType.containsKey(Booster.BoosterType.Xp);
            if (boosterActive) {
                updateBoosterPercentage(boostersEvent.boostersByType.get(Booster.BoosterType.Xp));
                if (getState().getTimeline()) {
                    activateBooster();
                }
            } else {
                deactivateBooster();
            }
        } else if (event instanceof BoosterManager.ExpiredEvent) {
            // boosterActive is cleared for any expired booster, but the view property is switched
            // off only when the expired one is XP.
            boosterActive = false;
            BoosterManager.ExpiredEvent expiredEvent = (BoosterManager.ExpiredEvent) event;
            if (expiredEvent.booster.getType() == Booster.BoosterType.Xp) {
                deactivateBooster();
            }
        }
    }

    private void onChallengeEvent(ChallengeManager.ChallengeMessage event) {
        if (event instanceof ChallengeManager.ChallengeEvent) {
            ChallengeManager.ChallengeEvent challengeEvent = (ChallengeManager.ChallengeEvent) event;
            updateChallengeLabels(challengeEvent.challenge);
        } else if (event instanceof ChallengeManager.CountdownEvent) {
            ChallengeManager.CountdownEvent countdownEvent = (ChallengeManager.CountdownEvent) event;
            final Challenge challenge = countdownEvent.challenge;
            final long gameAnalyticsMax = getGameAnalyticsMax();
            // Completion is worked out again on each countdown tick, because the max bet and the
            // current milestone may have changed.
            final boolean completed = isChallengeCompleted(challenge, gameAnalyticsMax);

            updateChallengeTime(countdownEvent.seconds, completed);

        } else if (event instanceof ChallengeManager.ChallengesChangedEvent
                || event instanceof ChallengeManager.ChallengeProgressEvent
                || event instanceof ChallengeManager.ChallengeUnlockedEvent) {

            // Changes to the challenge list, progress or unlocks reread the active challenge from
            // the model instead of using the event's data.
            Challenge activeChallenge = challengeProvider.getActiveChallenge();
            updateBalanceVisibilityForChallenge(activeChallenge);
            updateChallengeLabels(activeChallenge);

        }
    }

    private void onGameEvent(StateGameBase.GameEvent event) {
        // A bet change reruns the label logic so the min-bet and progress views are chosen again.
        if (event instanceof StateGameBase.UpdatedBetEvent) {
            updateChallengeLabels(challengeProvider.getActiveChallenge());
        }
    }

    @Override
    public void onOrientationChanged(ScreenOrientation orientation) {
        // Both the inbox badge and the VIP button hide in game portrait, so both are re-evaluated
        // when the orientation changes.
        updateInboxBadge();
        updateVipStatus();
    }

    private long getGameAnalyticsMax() {
        // Stays 0 outside a game, without a slot game, or when the tracker's maxBet is null or not
        // positive; otherwise the value is truncated, so 250.7 becomes 250.
        long maxBet = 0;
        if (inGame) {
            StateGameBase base = (StateGameBase) getState();
            SlotGameBase game = (base != null) ? base.getSlotGame() : null;
            Double slotAnalytics = (game != null) ? game.getGameAnalytics().getTracker().maxBet : 0d;
            if (slotAnalytics != null && slotAnalytics > 0d) {
                maxBet = slotAnalytics.longValue();
            }
        }
        return maxBet;
    }

    private boolean isChallengeCompleted(Challenge challenge, long maxBet) {
        Challenge.Milestone milestone = (challenge != null) ? challenge.currentMilestone : null;
        // The milestone is checked against the bet only when it lists the current game's default
        // value among its game ids. If it is not for this game, if there is no milestone, or if no
        // game is set, the challenge counts as completed; otherwise it counts as completed when
        // the deadline is at most the max bet, for example a deadline of 500 with a max bet of
        // 1000.
        boolean continueGameLogic = (milestone != null && tableInfo != null && milestone.gameIds.contains(tableInfo.getDefaultValue()));

        return (!continueGameLogic || milestone.deadline <= maxBet);
    }
}
