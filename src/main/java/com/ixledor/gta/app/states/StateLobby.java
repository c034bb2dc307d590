/*
 * Runs the lobby screen as a component state. prepare() builds the child views, and each addView
 * call also re-caches the user plus the challenge, race and video-ad models from the lobby
 * navigator. On entry, a game-list loader thread is started; it parks on waitLock until
 * notifyAfterDelay releases it, either after a short delay or, when coming back from a game, at
 * the end of the server sync chain. Once released, the loader picks an enabled filter and sorts
 * the list on the primary executor. onExit saves user state, sends requests and reschedules
 * free-spins expiry checks under timerLock, and onStop cancels that timer. Messages go first to
 * the child handlers and are then handled by type; user-profile changes arrive through
 * collectDependencies.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.DeepLinkHelper;
import com.rennonex.app.mvc.components.message_box.states.StateMessageBox;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import unnamed.AccountLoginHelper;
import unnamed.ActionBarController;
import unnamed.AdvantageHelper;
import unnamed.AgeGroupValue;
import unnamed.Animatable;
import unnamed.AppCommand;
import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.AppResumeController;
import unnamed.AppStateModel;
import unnamed.SoundPlayer;
import unnamed.BottomHintController;
import unnamed.BroadcastMessage;
import unnamed.BroadcastSignal;
import unnamed.Cancelable;
import unnamed.ChallengesModel;
import unnamed.ClaimableBonusModel;
import unnamed.CoinShopComponent;
import unnamed.CoinShopModel;
import unnamed.ConfigProvider;
import unnamed.ConsentRequests;
import unnamed.ControllerFacade;
import unnamed.CurrentGameModel;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.ErrorDialogs;
import unnamed.ErrorStatus;
import unnamed.EurRequestFactory;
import unnamed.ExecutorHelper;
import unnamed.ExecutorHolder;
import unnamed.FreeSpinsRequests;
import unnamed.FreespinsModel;
import unnamed.GameFilterPresenter;
import unnamed.FilterRegistry;
import unnamed.FilterRegistry.FilterType;
import unnamed.GameIconManager;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.GameListState;
import unnamed.GameListUseCases;
import unnamed.IconDownloadManager;
import unnamed.IdGenerator;
import unnamed.IntValue;
import unnamed.ItemValue;
import unnamed.LevelFlag;
import unnamed.LobbyCheckTrigger;
import unnamed.LobbyMessageHandler;
import unnamed.LobbyNavigator;
import unnamed.LogFacade;
import unnamed.LoginComponent;
import unnamed.StateMessage;
import unnamed.NrgsClient;
import unnamed.ValuePair;
import unnamed.ProductDetails;
import unnamed.PromotionComponent;
import unnamed.PurchaseData;
import unnamed.PurchaseListener;
import unnamed.RaceModel;
import unnamed.RacesScoreController;
import unnamed.Refreshable;
import unnamed.ResultTask;
import unnamed.SessionTracker;
import unnamed.StateAndHandlersMessage;
import unnamed.StateBase;
import unnamed.StateView;
import unnamed.StringLookup;
import unnamed.ChainableTask;
import unnamed.TimedBonusComponent;
import unnamed.TimedBonusState;
import unnamed.TrackingEvent;
import unnamed.UserBar;
import unnamed.UserBarComponent;
import unnamed.UserProfile;
import unnamed.UserSocketManager;
import unnamed.BoosterExpiryTracker;
import unnamed.CheatMenuState;
import unnamed.DebugInfoController;
import unnamed.ValueConsumer;
import unnamed.VideoAdLobbyController;
import unnamed.VideoAdsModel;
import unnamed.VipBackendUseCases;

/**
 * Lobby state.
 */
public class StateLobby extends BusyComponentState<LobbyNavigator, AppMvcController> implements DependencyCollector, Refreshable,
        PurchaseListener {
    /**
     * Game list view created in prepare(); every message is forwarded to it, and GameListLoader
     * sorts it through getGamesList().
     */
    private GameListState  gamesList;
    /**
     * User bar created in prepare(); onEnter switches it to full visibility, so prepare() must
     * have run before the state is entered.
     */
    private UserBar bottomHint;
    /**
     * Receives every message in onMessage; it is built with the long-press-to-delete hint text.
     */
    private BottomHintController bottomHint2;
    /**
     * Its fetchMissingData runs on a BroadcastSignal outside a game, and once in refresh() after
     * returnedFromGame was set.
     */
    private AppResumeController lobbyPanel;
    private LobbyMessageHandler lobbyMessages;
    
    /**
     * Created only when the always-on websocket is configured, so it stays null otherwise and
     * onMessage checks it before forwarding.
     */
    private UserSocketManager bonusPanel;
    /** The max bet the game list was last reloaded for. */
    private Integer observedMaxBet;
    
    /**
     * Re-read from the session on each addView call; observeUser and onLeave add and remove
     * observers on whatever instance it holds at that moment.
     */
    private UserProfile user;
    /**
     * Challenges model cached in addView; passed to ActionBarController and to the consent prompt
     * check.
     */
    private ChallengesModel gameSettings;
    /**
     * Races model cached in addView; used only in the consent prompt check.
     */
    private RaceModel configStore;
    /**
     * Set by onExit for the GAME phase and by onEnter after a user switch; refresh() consumes it
     * once, calling fetchMissingData and clearing it.
     */
    private boolean returnedFromGame;
    
    /**
     * Guards pendingTimer across scheduleNotifications, its own scheduled re-run and onStop.
     */
    private final Object timerLock = new Object(); 
    /**
     * Monitor for the loader handshake: the parked loader thread waits on it, and notifyAfterDelay
     * sets the release flag and calls notifyAll under it.
     */
    private final Object waitLock = new Object();
    private Cancelable pendingTimer;
    /**
     * True while a loader thread is parked; the filter-change branch of onMessage starts no second
     * loader then, because the parked one reads the current filter once released.
     */
    private boolean gamesLoadPending;
    /** Set when the waiting game list loader is released; cleared when a new load starts. */
    private boolean gamesLoadReleased;
    /**
     * Receives every message in onMessage; it is built on the session's app state model.
     */
    private LobbyCheckTrigger noticeHandler;
    
    /**
     * Supplies the filter presenter, the game list view and the filter state; this state is
     * registered with it as a Refreshable between onEnter2 and onLeave.
     */
    private final GameListComponent componentFactory;
    private final UserBarComponent userBarFactory;
    private final PromotionComponent promotionsFactory;
    private final TimedBonusComponent timeBonusFactory;
    private final LoginComponent bonusTimer;
    private final ClaimableBonusModel lobbyStateProvider;
    
    /**
     * Video ads model cached in addView and handed to ActionBarController.
     */
    private VideoAdsModel actionBarData;
    
    /**
     * Holds the audio stream id of the lobby background music.
     */
    public static class BackgroundLayer {
        /**
         * Unique id taken once when the class loads and shared by every lobby instance, so
         * applyBackground and clearBackground address the same stream.
         */
        public static final int BACKGROUND = IdGenerator.nextId();
    }


    /**
     * Initialization constructor.
     */
    public StateLobby(int typeId, int phaseId, AppMvcController mainController, LobbyNavigator stateGraph,
            GameListComponent listFactory, UserBarComponent userFactory, 
            PromotionComponent promotionFactory, TimedBonusComponent timeBonusFactory,
            LoginComponent bonusTimer, ClaimableBonusModel lobbyStateProvider) {
        super(typeId, phaseId, mainController, true, stateGraph);
        this.componentFactory = listFactory;
        this.userBarFactory = userFactory;
        this.promotionsFactory = promotionFactory;
        this.timeBonusFactory = timeBonusFactory;
        this.bonusTimer = bonusTimer;
        this.lobbyStateProvider = lobbyStateProvider;
    }
    
    @Override
    public void prepare() {
        super.prepare();
        // The filter presenter is left out only for the MARKENAPP app type; every other type gets
        // it as the first view.
        if (getController().getAppConfig().getAppType() != AppConfig.AppType.MARKENAPP)
            addView((GameFilterPresenter) componentFactory.createFilterPresenter(this, LobbyNavigator.ComponentKeys.GAME_FILTER));
        gamesList = (GameListState) componentFactory.createGameListView(this,
                GameListComponent.ListTypes.GAMES_LIST);
        addView(gamesList);
        bottomHint = (UserBar) userBarFactory.createState(this, UserBarComponent.UserBarConstants.USER_BAR_VIEW);
        addView(bottomHint);
        addView(promotionsFactory.createListComponent(this, PromotionComponent.BannerIds.PROMOTIONS_BANNER));
        // By this point earlier addView calls have already filled gameSettings and actionBarData
        // from the navigator, so the action bar gets those models rather than null.
        addView(new ActionBarController(this, LobbyNavigator.ComponentKeys.ACTIONBAR, getSession(),
                gameSettings, actionBarData));
        addView(new TimedBonusState(this, LobbyNavigator.ComponentKeys.TIME_BONUS,
                bonusTimer, timeBonusFactory, getSession().getUser()));

        bottomHint2 = new BottomHintController(this, LobbyNavigator.ComponentKeys.BOTTOM_HINT,
                getController().getAppConfig(), getString("loc_long_press_to_delete_game"));
        addView(bottomHint2);

        // Uses the LOBBY queue type, the same queue the rest of this class adds lobby messages to.
        lobbyMessages = new LobbyMessageHandler(this, getSession(), componentFactory,
                promotionsFactory, lobbyStateProvider, AppStateModel.MessageQueueType.LOBBY);
        addView(lobbyMessages);

        lobbyPanel = new AppResumeController(this, getSession());
        addView(lobbyPanel);

        addView(new BoosterExpiryTracker(this, getSession().getUser()));
        // The cheats and debug overlays are there only when the app has its cheats (GameContext.getPlatformSettings()).
        if (getController().getPlatformSettings() != null) {
            addView(new CheatMenuState(this, getSession()));
            addView(new DebugInfoController(this));
        }

        noticeHandler = new LobbyCheckTrigger(this, getSession().getDataModels().getAppState());
        addView(noticeHandler);

        // components that depend on the always-on websocket

        if (getController().getAppConfig().isMobilecoreWebsocketAlwayson()) {
            // The always-on socket stays open while a game is shown over the lobby (the game's race and challenge
            // messages come over it): it is not dropped when the lobby is left.
            bonusPanel = new UserSocketManager(this, getSession().getUser(), false);
            addView(bonusPanel);
            
            // Race scores are tracked unless races are OFF, so any other feature state enables
            // them.
            if (getController().getAppConfig().getRacesSupported() != AppConfig.FeatureState.OFF)
                addView(new RacesScoreController(this, getSession(), true));
            
            if (getController().getVideoAdManager().isEnabled()) {
                addView(new VideoAdLobbyController(this));
            }
        }

    }

    /**
     * Besides registering the view, each call re-reads the session user and the challenges, races
     * and video-ads models, which requires the LobbyNavigator component to be reachable through
     * getComponent.
     */
    @Override
    public void addView(ControllerFacade view) {
        super.addView(view);

        user = getSession().getUser();

        // retrieves configuration structure from view-holding navigator

        LobbyNavigator nav = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
        gameSettings = nav.getDataModels().getChallenges();
        configStore = nav.getDataModels().getRaces();
        
        actionBarData = nav.getDataModels().getVideoAds();
    }
    
    @Override
    public void onEnter2(int phaseId, Object transitionData) {
        super.onEnter2(phaseId, transitionData);

        // Registers this state with the list component and the coin shop, observes the user and
        // restarts the music; it relies on prepare() having set user through addView.
        componentFactory.addRefreshable(this);

        CoinShopComponent shopFactory = (CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY);
        shopFactory.addListener(this);

        // observe user for specified event(s)

        observeUser();

        // start background music

        applyBackground();
        
        // launch icon download if needed

        final AppConfig appConfig = getController().getAppConfig();
        final AppStateModel appState = getSession().getDataModels().getAppState();
        // The icon download prompt only runs on the first app start, when consent has not been
        // given and no lobby trigger has been recorded.
        if (appConfig.isIconDownloadConfirmationDialog() && appState.getStartupCount() == 1
                && !appState.getIconDownloadConsent() && !appState.getIconDownloadLobbyTrigger()) {
            // icon manager to download
            final IconDownloadManager downloader = new IconDownloadManager(componentFactory
                    .getFilterState(), appConfig.getAssetUrl());
            // build request chain
            downloader.buildDownloadChain(getController()).setSuccessHandler(new ValueConsumer<Object>() {
                @Override
                public void accept(Object value) {
                    // Only a Map result is measured; for any other value, or a total size of 0, no
                    // confirmation message is queued.
                    if (value instanceof Map) {
                        // compute potential download size and trigger confirmation dialog
                        long size = GameIconManager.sumSizes((Map) value);
                        if (size != 0) {
                            // Pairs the computed size with the downloader that built the chain,
                            // and queues both as the dialog data.
                            ValuePair dialogData = new ValuePair<>(size, downloader);
                            appState.addMessage(AppStateModel.MessageType.ICON_DOWNLOAD_CONFIRMATION,
                                    dialogData, AppStateModel.MessageQueueType.LOBBY);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Builds the last step of the server sync chains. It refreshes the shop bonus and upgrade
     * banner, and notifies lobby promotions only when the state is not active and the user is not
     * legally blocked. With reloadGames set, it releases the parked loader with no delay.
     */
    private Runnable buildRefreshTask(final PromotionComponent promotions, final boolean reloadGames) {
        return new Runnable() {
            @Override
            public void run() {
                promotions.updateShopBonus();
                promotions.updateUpgradeBanner();
                if (!isActive() && !user.isUnavailableForLegalReasons())
                   promotions.notifyLobbyPromotions();
                
                if (reloadGames)
                    notifyAfterDelay(0);
            }
        };
    }
    
    /**
     * Starts one loader thread that parks until released. Entering from GAME schedules no release
     * here; instead it comes from buildRefreshTask(promotions, true) at the end of onEnter's sync
     * chain. Any other phase, or -1 for a filter change, schedules the release with delay 10.
     */
    private void startGamesLoad(int source) {
        synchronized (waitLock) {
            // Cleared before the thread starts, so the new loader parks until the next release
            // even if an earlier release had set the flag.
            gamesLoadReleased = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (waitLock) {
                    try {
                        // Pending is marked before waiting, and the loop repeats wait() after
                        // spurious wakeups until the flag is set.
                        gamesLoadPending = true;
                        while (!gamesLoadReleased)
                            waitLock.wait();
                    } catch (InterruptedException ex) {
                        // On interruption the stack trace is printed, and the loader goes on to
                        // load as if it had been released.
                        ex.printStackTrace();
                    }
                }
                
                // determine filter to load
                
                FilterType filterToApply = componentFactory.getFilterState().getCurrentFilter();
                // Featured falls back to Default when it is not visible; any filter, Featured
                // included, also falls back when it is not enabled. For example, current filter
                // Featured and hidden gives Default.
                if (filterToApply == FilterType.Featured && !FilterRegistry.isVisible(FilterType.Featured, getController()))
                    filterToApply = FilterType.Default;
                if (!FilterRegistry.isEnabled(filterToApply, getController()))
                    filterToApply = FilterType.Default;
                
                // Cleared after release, so a later filter change may start a new loader.
                gamesLoadPending = false;
                // The chosen filter is always non-null here, so the loader never falls back to the
                // model's current filter.
                new GameListLoader(StateLobby.this).loadGames(filterToApply);
            }
        }).start();            

        // release the waiting loader after a short delay unless coming from a game

        if (source != LobbyNavigator.StateKeys.GAME)
            notifyAfterDelay(10);
    }
    
    /**
     * Releases the parked loader: under waitLock it sets the flag and wakes all waiters. A release
     * that happens before the thread starts waiting is not lost, because the loop checks the flag
     * first.
     */
    private void notifyAfterDelay(int delay) {
        ExecutorHelper.scheduleDelayedDirect(null, delay, new Runnable() {
            @Override
            public void run() {
                synchronized(waitLock) {
                    gamesLoadReleased = true;
                    waitLock.notifyAll();
                }
            }                     
        });        
    }
    
    @Override
    public void onExit(int phaseId, Object transitionData) {
        super.onExit(phaseId, transitionData);
        
        // refresh shop state

        getSession().getShopManager().refresh();

        // From here on, a LevelFlag payload, the free-spins confirmation phase and the
        // free-spins-finished phase with an Integer payload each return early, skipping the saves,
        // tracking and timer below; the shop refresh above has already run.
        if (transitionData instanceof LevelFlag)
            return;

        if (phaseId == LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION)
            return;

        // free spins finished, trigger finish hint

        if (phaseId == LobbyNavigator.StateKeys.FREE_SPINS_FINISHED
                && transitionData instanceof Integer) {
            // The Integer payload becomes the bottom hint event value.
            componentFactory.postBottomHintEvent(((Integer) transitionData).intValue());
            return;
        }

        // started game session, handle return as resume

        if (phaseId == LobbyNavigator.StateKeys.GAME) {
            // refresh() sees this flag and calls fetchMissingData once.
            returnedFromGame = true;
        } else if (phaseId == CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP && transitionData instanceof AppCommand) {
            AppCommand cmd = (AppCommand) transitionData;
            // Only the show-next-timed-pack command is acted on; other commands from the timed
            // shop go on to the common steps.
            if (cmd.command == CoinShopComponent.ShopMessages.MESSAGE_SHOW_NEXT_TIMED_COIN_PACK) {
                getSession().getShopManager().showNextTimedPack();
            }
        }
       
        NrgsClient nrgsClient = getController().getNrgsClient();
        // Nothing is sent when not logged in; otherwise the three requests run together and the
        // consent requests start after them.
        if (nrgsClient.isLoggedIn()) {
            ResultTask.allOf(
                AccountLoginHelper.saveUserState(nrgsClient, user),
                EurRequestFactory.newSubmitRequest(nrgsClient, user),
                VipBackendUseCases.updateVipNotifications(getSession())
            ).then(
                ConsentRequests.requestAllConsents(nrgsClient, user)
            ).start();
        }

        getSession().getTracker().track(TrackingEvent.Events.lobbyResume);
        
        // (re-)schedule free spins finish handling
        scheduleNotifications();
        
        promotionsFactory.updateShopBonus();
        promotionsFactory.updateUpgradeBanner();
        
        getController().getVideoAdManager().update();
    }

    /**
     * Finishes free-spins packages that are due and arms one timer for the next expiry. When that
     * timer fires, this same method runs again and recomputes everything from the current package
     * list.
     */
    private void scheduleNotifications() {
        // finish due free spins packages and schedule the next check
        synchronized (timerLock) {
            
            // Any earlier timer is cancelled first, so at most one check is pending.
            if (pendingTimer != null) {
                pendingTimer.cancel();
                pendingTimer = null;
            }

            List<FreespinsModel.FreespinPackage> freespins = getSession().getDataModels().getFreespinsModel().getAllPackages();
            Date now = new Date();
            long timeNow = now.getTime();
            long timeToNextExpiry = Long.MAX_VALUE;
            for (FreespinsModel.FreespinPackage pckg : freespins) {
                long expireTime = pckg.expireDate.getTime();
                // Unseen packages that are pending or already expired are finished now; seen
                // packages are neither finished nor timed.
                if ((pckg.pending || expireTime <= timeNow) && !pckg.seen) {
                    FreeSpinsRequests.finishFreeSpinsPackage(getController().getNrgsClient(),
                            getSession().getDataModels().getAppState(), getSession().getDataModels().getFreespinsModel(),
                            getStateMachine(), pckg);
                } else if (expireTime < timeToNextExpiry && !pckg.seen) {
                    // Keeps the earliest expiry among the unseen packages that are not yet due.
                    timeToNextExpiry = expireTime;
                }
            }

            // With no candidate the value stays MAX_VALUE and no timer is armed. Example: now
            // 10,000 ms and earliest expiry 40,000 ms give a delay of 31,000 ms, one second past
            // expiry, so the re-run finds that package expired.
            if (timeToNextExpiry != Long.MAX_VALUE) {
                pendingTimer = getController().getScheduler().schedule(this, new Runnable() {
                    @Override
                    public void run() {
                        scheduleNotifications();
                    }
                }, timeToNextExpiry - timeNow + 1000L);
            }
        }
    }
    
    /**
     * Opens the reminder at once when the lobby is active; otherwise it is queued on the lobby
     * message queue.
     */
    private void showReminder(StateNotificationReminder.ReminderInfo info) {
        if (isActive())
            getSession().openNotificationReminder(info);
        else
            getSession().getDataModels().getAppState().addMessage(AppStateModel.MessageType.PUSH_NOTIFICATIONS, 
                    info, AppStateModel.MessageQueueType.LOBBY);
    }
    
    private void showWhatsNew() {
        // Requires a first run of this version, a previous version above -1 and news content for
        // the current version, and only then queues the what's-new message.
        if (getSession().getDataModels().getVersionInfoModel().isRunFirstTime() && getSession().getDataModels().getVersionInfoModel().getPreviousVersion() > -1
                && getSession().getDataModels().getAppNewsModel().getCurrentVersionContent() != null) {
            getSession().getDataModels().getAppState().queueMessage(AppStateModel.MessageType.WHATS_NEW, 
                    AppStateModel.MessageQueueType.LOBBY);
        }        
    }

    /**
     * onLeave removes the same three attribute names; collectDependencies reacts only to userId
     * and maxBetValue.
     */
    private void observeUser() {
        // listen for session changes

        user.addObserver(this, "userId");
        user.addObserver(this, "maxBetValue");
        user.addObserver(this, "isGuestUser");
    }

    /**
     * Clears the current game's info and product details; onEnter calls it for any phase other
     * than GAME and user switch.
     */
    private void resetSettings() {
        CurrentGameModel currentGame = getSession().getDataModels().getGameModel();
        currentGame.setGameInfo((GameInfo) null);
        currentGame.setProductDetails((ProductDetails) null);
    }

    /**
     * Runs the secondary sync and then the refresh task with reloadGames false, so it never
     * releases a parked loader.
     */
    private void refreshGameList() {
        PromotionComponent factory = (PromotionComponent) getComponent(PromotionComponent.COMPONENT_KEY);
        CoinShopModel coinShops = ((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY))
                .getModel3().getShops();
        EurRequestFactory.buildSecondarySyncChain(getController(), user, coinShops)
                .thenRun(buildRefreshTask(factory, false))
                .start();
    }
    
    @Override
    public void onEnter(int phaseId, Object transitionData) {
        super.onEnter(phaseId, transitionData);

        // show user bar in full

        bottomHint.setViewMode(ConfigProvider.Visibility.Full);

        // invoke potential deferred loading of game list

        startGamesLoad(phaseId);

        // Coming back from a game: the sync chain also refreshes games with the current filter
        // state and clears the campaign-changed flag. It then runs the refresh task with
        // reloadGames true, which releases the loader parked by startGamesLoad above.
        if (phaseId == LobbyNavigator.StateKeys.GAME) {

            final FreespinsModel freeSpins = getSession().getDataModels().getFreespinsModel();
            
            // trigger on-enter game refresh

            PromotionComponent promotions = (PromotionComponent) getComponent(PromotionComponent.COMPONENT_KEY);
            CoinShopModel coinShops = ((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY))
                    .getModel3().getShops();

            EurRequestFactory.buildSecondarySyncChain(getController(), user, coinShops)
                    .thenAllWith(null, null, new ChainableTask[]{GameListUseCases.refreshGames(getController(), componentFactory.getFilterState())})
                    .setSuccessHandler(new ValueConsumer<Object>() {
                        @Override
                        public void accept(Object value) {
                            // The flag is reset only on success, and only when it is set.
                            if (freeSpins.isCampaignStatusChanged())
                                freeSpins.setCampaignStatusChanged(false);
                        }
                    })
                    .thenRun(buildRefreshTask(promotions, true))
                    .start();

            // show consent reminder if required

            if (!(transitionData instanceof LevelFlag)) {
                // The consent check is skipped when the return carries a LevelFlag.
                if (ConsentRequests.needsConsentPrompt(user, gameSettings, configStore,
                        user.getLevel(), getController().getAppConfig(),
                        getSession().getDataModels().getConsentReminderModel(), getSession().getDataModels().getAppState())) {
                    getSession().getDataModels().getAppState().queueMessage(AppStateModel.MessageType.CONSENT_REMINDER,
                            AppStateModel.MessageQueueType.LOBBY);
                }
            }

        } else if (phaseId == LobbyNavigator.StateKeys.UPDATE_USER_AFTER_USER_SWITCH) {
            // After a user switch nothing is reset; refresh() fetches missing data instead.
            returnedFromGame = true;
        } else {
            resetSettings();
            showWhatsNew();
        }

        getController().getEntryHandler().handle(null);
        getController().getEntryNotifier().notifyEntry();
    }

    @Override
    public void onLeave(int phaseId) {
        super.onLeave(phaseId);
        // Undoes the registrations from onEnter2: the refreshable, the three user observers and
        // the shop listener.
        componentFactory.removeRefreshable(this);
        user.removeObserver(this, "userId");
        user.removeObserver(this, "maxBetValue");
        user.removeObserver(this, "isGuestUser");
        CoinShopComponent shops = (CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY);
        shops.removeListener(this);

        // update ui when needed
        
        ControllerFacade topLevelView = getViewState().getView();
        // Only a top view that is Animatable gets the update call.
        if (topLevelView instanceof Animatable) {
        	((Animatable)topLevelView).update();
        }

        // Stops the stream that applyBackground started.
        clearBackground();
    }
    
    @Override
    public void onStop(int phaseId) {
        super.onStop(phaseId);
        
        // cancel free spins finish handling
        
        synchronized(timerLock) {
            // Cancels the free-spins timer so no check runs after the state stops; onExit arms it
            // again.
            if (pendingTimer != null) {
                pendingTimer.cancel();
                pendingTimer = null;
            }
        }
    }

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> attributeNames) {
        // Only UserProfile changes are handled; other data models are ignored.
        if (dataModel instanceof UserProfile) {

            // observe user activation (login)

            if (attributeNames.contains("userId")) {
                UserProfile userModel = (UserProfile) dataModel;
                // A null user id means no login has happened yet, so nothing is awarded or
                // published.
                if (userModel.getUserId() != null) {

                    // The free-spin award task runs as the only member of allOf.
                    ResultTask.allOf(
                            AdvantageHelper.createFreeSpinAwardTask(getController().getNrgsClient(), userModel, 
                                ((GameListComponent) getComponent(GameListComponent.COMPONENT_KEY)).getModels().getListModel(), 
                                getController().getAppConfig(), getController().getBonusHandler()))
                    .start();
                    
                    // publish user data to the session tracker

                    SessionTracker session = getController().getSessionTracker();
                    // Without a session tracker nothing is published; a maxBetValue change in the
                    // same batch is still handled below.
                    if (session != null) {
                    boolean guest = userModel.isGuestUser();
                    String userId = userModel.getUserId();
                    String nickName = userModel.getNickname();
                    String countryISO = userModel.getCountryIso3Code();

                    // XP still needed for the level cap: a max of 1000 with 250 earned gives
                    // "750".
                    String xpLevel = String.valueOf(userModel.getCurrentLevelMaxXP()
                            - userModel.getExperiencePoints());
                    // Share of the level still to go, truncated to a whole number: (1000 - 250) *
                    // 100 / 1000 = 75.
                    String xpLevelPercentage = String
                            .valueOf((long) (((userModel.getCurrentLevelMaxXP() - userModel
                                    .getExperiencePoints()) * 100d) / userModel
                                    .getCurrentLevelMaxXP()));
                    // US formatter with a comma grouping separator, so 1234567 becomes "1,234,567"
                    // whatever the device locale.
                    DecimalFormat numberFormatter = (DecimalFormat) NumberFormat
                            .getInstance(Locale.US);
                    DecimalFormatSymbols symbols = numberFormatter.getDecimalFormatSymbols();
                    symbols.setGroupingSeparator(',');
                    numberFormatter.setDecimalFormatSymbols(symbols);
                    String money = numberFormatter.format(userModel.getFunMoney());
                    session.setValue("user.playerId", userId);
                    session.setValue("user.nickname", nickName);
                    session.setValue("user.countryISO", countryISO);
                    session.setValue("user.money", money);
                    session.setValue("user.XPToNextLevel", xpLevel);
                    session.setValue("user.XPToNextLevelPercentage", xpLevelPercentage);
                    session.setValue("user.guestUser", String.valueOf(guest));
                    }
                }
            }

            // observe maximum bet changes

            // The profile is told its max bet on every XP details answer (each return to the lobby): only a changed
            // max bet reloads the list (a reload scrolls it back to its start, away from the tile the user tapped).
            Integer maxBet = ((UserProfile) dataModel).getMaxBetValue();
            // Objects.equals treats null as a value, so the first non-null max bet after
            // construction always differs from the initial null and triggers a reload.
            if (attributeNames.contains("maxBetValue") && !java.util.Objects.equals(maxBet, observedMaxBet)) {
                observedMaxBet = maxBet;
                // Captured before the request starts, so the reload decision uses the filter that
                // was current at that moment.
                final boolean filterSet = componentFactory.getFilterState()
                        .getCurrentFilter() != FilterType.Default;
                EurRequestFactory.newEurRequest(getController().getNrgsClient(), (UserProfile) dataModel,
                        componentFactory.getFilterState())
                        .setSuccessHandler(new ValueConsumer<Object>() {
                            @Override
                            public void accept(Object value) {
                                // refresh gameList only if no filter is active
                                if (!filterSet)
                                    new GameListLoader(StateLobby.this).loadGames(null);
                            }
                        }).start();
            }

        }
    }

    @Override
    public void onMessage(StateMessage message) {
        super.onMessage(message);

        // Each message goes to these child handlers before the type dispatch below, whatever its
        // type.
        gamesList.onEvent(message);
        bottomHint2.onEvent(message);
        lobbyMessages.onStateEvent(message);
        noticeHandler.onEvent(message);
                
        if (bonusPanel != null)
            bonusPanel.onEvent(message);

        // True when the state on top of the machine is the game.
        boolean inGame = (getStateMachine()
                .getCurrentState().getStateId() == LobbyNavigator.StateKeys.GAME);

        if (message instanceof BroadcastMessage) {
            
            // A broadcast message only resets the video ad manager.
            getController().getVideoAdManager().reset();
            
        } else if (message instanceof BroadcastSignal) {

            if (!inGame)
                lobbyPanel.fetchMissingData();
            
            // close maintenance or update message-box

            StateBase top = getStateMachine().getCurrentState();
            // The top state is closed only when it is the maintenance message box or the
            // update-app state.
            if (top != null
                    && ((top instanceof StateMessageBox && ((StateMessageBox) top).getType() == AdvantageHelper.MAINTENANCE_MODE)
                    || top.getStateId() == LobbyNavigator.StateKeys.UPDATE_APP)) {
                getStateMachine().closeTop((Object) null);
            }

            VipBackendUseCases.createFetchVipStatusFresh(getSession()).start();
            // A level change the server noted while the user was away opens its popup now, as on the lobby's resume.
            VipBackendUseCases.updateVipNotifications(getSession()).start();
            
            // After the user state refresh, the game list is synced only if the lobby is still
            // active by then.
            AdvantageHelper.refreshUserState(getSession(), new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        refreshGameList();
                    }
                }
            });
            
            getController().getVideoAdManager().update();
            
        } else if (message instanceof AppCommand) {
            // Only the deep-link command is handled; other AppCommands are neither acted on nor
            // logged.
            if (((AppCommand) message).command == LobbyNavigator.BackgroundTasks.CHECK_DEEP_LINKS)
                DeepLinkHelper.dispatchDeepLinks(getController());
        } else if (message instanceof StateAndHandlersMessage && !message.isConsumed()) {
            // Only unconsumed messages of this type reach onUnhandledMessage; consumed ones are
            // dropped silently.
            onUnhandledMessage();
        } else if (message instanceof ItemValue) {
           
            // The races reward is queued only when no GAME state is on the machine, and a lobby
            // message check is then triggered right away.
            if (!getStateMachine().contains(LobbyNavigator.StateKeys.GAME)) {
                getSession().getDataModels().getAppState().addMessage(AppStateModel.MessageType.RACES_REWARD, 
                        ((ItemValue) message).challenge, AppStateModel.MessageQueueType.LOBBY);

                lobbyMessages.onStateEvent(AppCommand.obtain(
                        LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES
                ));
            }
           
        } else if (message instanceof AgeGroupValue) {

            // apply the changed filter and reload games

            FilterType oldFilter = componentFactory.getFilterState().getCurrentFilter();
            // The message carries the new filter; it is stored only when it differs from the
            // current one.
            FilterType filter = ((AgeGroupValue) message).value;
            
            if (filter != oldFilter)
                componentFactory.getFilterState().setCurrentFilter(filter);

            // A new loader starts only when none is parked. A parked loader reads the filter
            // stored above once it is released, and startGamesLoad(-1) schedules its release with
            // delay 10.
            synchronized(waitLock) {
                if (!gamesLoadPending)
                    startGamesLoad(-1);
            }

        } else if (message instanceof IntValue) {
            // The time-bonus reminder carries the message's int value and is shown only when there
            // are no promotions.
            if (!AdvantageHelper.hasPromotions(getController().getSessionTracker(), getController().getAnalytics())) {
                showReminder(new StateNotificationReminder.ReminderInfo(
                        StateNotificationReminder.ReminderInfo.ReminderType.TimeBonusReminder, ((IntValue)message).value));
            }          
        } else {
            // Any other message type is only logged.
            LogFacade.info("StateLobby did not process message: " + message.getClass());
        }
    }
    
    @Override
    public void refresh() {
        // Called by the list component while this state is registered as a Refreshable; each call
        // dispatches deep links and posts item states for the user's level.
        DeepLinkHelper.dispatchDeepLinks(getController());
        Integer level = user.getLevel();
        // Item states are skipped when the level is not yet known.
        if (level != null)
            componentFactory.postItemStatesUpdate(level.intValue());
        if (returnedFromGame) {
            lobbyPanel.fetchMissingData();
            returnedFromGame = false;
        }
    }

    /**
     * Reports game list load/refresh failure.
     */
    public void showGameListError() {
        final StringLookup stringLookup = getController().getStringLookup();
        GameListModel model = componentFactory.getModels().getListModel();
        String title = model.getFetchErrorTitle();
        String message = model.getFetchErrorMessage();
        // Nothing is shown while the lobby is not active; a missing fetch message falls back to
        // the localized default text.
        if (isActive()) {
            ErrorDialogs.showRetry(title, message == null ? getString("loc_gamelist_fetch_failed")
                    : message, stringLookup, new Runnable() {
                @Override
                public void run() {
                    // set busy again

                    final int requestId = IdGenerator.nextId();
                    // Each retry gets its own id, and the finalizer clears only that id, so
                    // overlapping retries do not clear each other's busy reason.
                    setBusyFor(requestId, true);

                    // reload the game list

                    GameListUseCases.loadFeatured(componentFactory, false)
                    .setFinalizerOn(ExecutorHolder.customExecutor, new Runnable() {
                        @Override
                        public void run() {

                            // remove busy reason
                            setBusyFor(requestId, false);
                        }
                    })
                    .start();
                }
            });
        }
    }
    
    @Override
    public void onSuccess(String id, PurchaseData details) {
        // Any successful purchase fetches the user id again, whatever the purchase id.
        AccountLoginHelper.fetchUserId(getController().getNrgsClient(), user).start();
    }

    /**
     * Cancelled and failed purchases need no action here.
     */
    @Override
    public void onCancel(String id) {}

    @Override
    public void onError(String id, ErrorStatus error) {}
    
    public GameListState getGamesList(){
        return gamesList;
    }
    
    private void applyBackground() {
        SoundPlayer soundPlayer = getController().getAudioPlayer();
        // Unloading first drops whatever is held under this id before the stream is played again.
        soundPlayer.unloadSound(BackgroundLayer.BACKGROUND);
        
        //play bg music
        soundPlayer.playStream(BackgroundLayer.BACKGROUND, 0.25, 0.0, true);
    }
    
    private void clearBackground() {
        SoundPlayer soundPlayer = getController().getAudioPlayer();
        soundPlayer.stopStream(BackgroundLayer.BACKGROUND);
    }

    /**
     * Wrapper that sorts the lobby's game list on the primary executor, then drops its reference
     * to the lobby.
     */
    static class GameListLoader {
        private StateLobby lobby;

        GameListLoader(StateLobby lobby) {
            this.lobby = lobby;
        }

        /**
         * Reloads the game list on the primary executor.
         * @param filter filter to apply, or null for the current one
         */
        void loadGames(final FilterType filter) {
            ExecutorHelper.executeOnPrimary(new Runnable() {
                @Override
                public void run() {
                    StateView view = lobby.getStateView();

                    // Sorting happens only when the state view exists and reports isEmpty();
                    // otherwise the task just drops its reference.
                    if (view != null && view.isEmpty()) {
                        GameListComponent gameComponent = (GameListComponent) lobby
                                .getController().getComponents().get(GameListComponent.COMPONENT_KEY);
                        GameListModel model = gameComponent.getFilterState();
                        GameListState list = lobby.getGamesList();
                        // A null filter means the filter state's current filter is used.
                        if (list != null)
                            list.sortGames(filter == null ? model.getCurrentFilter() : filter, true);
                    }

                    // The reference is cleared once the task has run.
                    lobby = null;
                }
            });
        }
    }
}
