/*
 * Runs the in-game screen state on top of StateGameBase. prepare builds the child controllers from
 * the app config and the current game's tags, and onPostCreateView then sets the screen
 * orientation and the first view options. Errors and events reported by the game arrive through
 * showError, which can start a big win animation, end a free spins session or toggle the
 * rotation-busy state during a layout switch. reconnect schedules staggered feature banners, plus
 * expiry banners whose Cancelable handles are kept so later calls can cancel them. State events
 * are forwarded to the child controllers, and UI changes are pushed as named options on the view
 * from getViewState.
 */
package com.ixledor.gta.app.states.game;

import com.ixledor.gta.app.usecases.CrmActionUseCases;

import java.util.Hashtable;

import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.AppStateModel;
import unnamed.Animatable;
import unnamed.AnimationListener;
import unnamed.BigWinAnimation;
import unnamed.BottomHintController;
import unnamed.Cancelable;
import unnamed.CancelableDelegate;
import unnamed.ChallengeRewardController;
import unnamed.CoinShopComponent;
import unnamed.ConditionalFetch;
import unnamed.ConfigAccessor;
import unnamed.ControllerFacade;
import unnamed.CurrentGameModel;
import unnamed.DeviceOrientationHandlerBase;
import unnamed.DispatcherFactory;
import unnamed.ExecutorHelper;
import unnamed.FreespinsModel;
import unnamed.GameActions;
import unnamed.GameInfo;
import unnamed.GameListModel;
import unnamed.GameNotificationBanner;

import unnamed.GameStateTracker;
import unnamed.GameSessionTracker;
import unnamed.IdGenerator;
import unnamed.ItemValue;
import unnamed.JsonCodec;
import unnamed.LevelFlag;
import unnamed.LevelUpBonusController;
import unnamed.LobbyMessageHandler;
import unnamed.LobbyNavigator;
import unnamed.LocaleProvider;
import unnamed.StateMessage;
import unnamed.GameNotification;
import unnamed.PlayerParams;
import unnamed.Race;
import unnamed.RacesScoreController;
import unnamed.RacesSidebarController;
import unnamed.BoosterExpiryTracker;
import unnamed.ScreenOrientation;
import unnamed.StringLookup;
import unnamed.TargetCount;
import unnamed.UserProfile;
import unnamed.UserSettingsModel;
import unnamed.ValueConsumer;
import unnamed.AppCommand;
import unnamed.VipBackendUseCases;

public class StateGTAGame extends StateGameBase implements AnimationListener {
    /**
     * Option keys written to the view with putOption; the view reacts to their values (booleans, a
     * Boolean array or a GameNotification).
     */
    public static final String PROPERTY_ANIM_OVERLAY_VISIBILITY = "property_anim_overlay";
    public static final String PROPERTY_ROTATION_ONGOING = "property_rotation_ongoing";
    public static final String PROPERTY_SEND_NOTIFICATION = "property_send_notification";
    public static final String PROPERTY_RACES_EXPANDED = "property_races_expanded";

    public static final int ANIM_GAME_OVERLAY = IdGenerator.nextId();

    /**
     * Selects which banner GameNotificationBanner.forType builds; the two Expired variants are
     * scheduled to fire when a featured time range ends.
     */
    public enum FeatureType {
        Highroller,
        LinkedJackpot,
        FeaturedXP,
        Match3,
        FeaturedMaxbetExpired,
        FeaturedXPExpired,
        FeaturedMaxbet,
    }

    /**
     * Built on the GAME message queue; onEvent calls it and statusBar without null checks, so
     * events must only arrive after prepare has run.
     */
    private LobbyMessageHandler hud;
    private GameStateTracker statusBar;
    private BottomHintController hintOverlay;
    private LevelUpBonusController levelUpOverlay;
    private ChallengeRewardController milestoneOverlay;
    private RacesSidebarController racesSidebar;
    private BigWinAnimation winAnimation;
    /**
     * Pending expiry banners from reconnect; replaced on each reconnect and cancelled and cleared
     * in openVideoLimitWarning so they cannot fire later.
     */
    private Cancelable featuredXpTask;
    private Cancelable featuredMaxbetTask;

    public StateGTAGame(int id, int parentId, AppMvcController controller, LobbyNavigator lobbyNavigator, UserSettingsModel settings, GameListModel gameListModel, LocaleProvider locale) {
        super(id, parentId, controller, lobbyNavigator, settings, gameListModel, locale);
    }

    @Override
    public void prepare() {
        super.prepare();

        // Created unconditionally, unlike the milestone, sidebar and hint controllers, which stay
        // null when their conditions fail; later code checks those for null.
        levelUpOverlay = new LevelUpBonusController(this, LobbyNavigator.ComponentKeys.LEVEL_UP, getCurrentGame(),
                getController().getAppConfig(), getLobby().getModels().getLevelModel(), getLobby().getUserProfile());
        addChild(levelUpOverlay);

        // The score controller is added for any races state other than OFF, while the sidebar
        // below needs exactly ON, so some states get scoring without a sidebar.
        if (getController().getAppConfig().getRacesState() != AppConfig.FeatureState.OFF) {
            addChild(new RacesScoreController(this, getLobby(), true));
        }

        // Show reward popups from milestone challenges while playing
        if (getController().getAppConfig().getChallengesState() != AppConfig.FeatureState.OFF) {
            milestoneOverlay = new ChallengeRewardController(this, LobbyNavigator.ComponentKeys.CHALLENGES_MILESTONE_REWARD, getLobby(), null, true);
            addChild(milestoneOverlay);
        }

        GameInfo gameInfo = getLobby().getModels().getCurrentGameModel().getGameInfo();
        // The sidebar also needs game info tagged Slots; when gameInfo is null, racesSidebar stays
        // null and openUpdateApp returns null.
        boolean displayRaceSidebar = getController().getAppConfig().getRacesState() == AppConfig.FeatureState.ON
                && gameInfo != null && gameInfo.hasTag(GameInfo.GameTag.Slots);
        if (displayRaceSidebar) {
            // The sidebar reports its expanded state as a Boolean array, which is copied straight
            // into the PROPERTY_RACES_EXPANDED view option.
            racesSidebar = new RacesSidebarController(this, LobbyNavigator.ComponentKeys.RACES_SIDEBAR, getLobby(), gameInfo, new CancelableDelegate<>(this, new ValueConsumer<Boolean[]>() {
                @Override
                public void accept(Boolean[] value) {
                    getViewState().getView().putOption(PROPERTY_RACES_EXPANDED, value);
                }
            }));
            addChild(racesSidebar);
        }

        statusBar = new GameStateTracker(this);
        addChild(statusBar);

        String profileId = getLobby().getUserProfile().getUserId();
        // For favourite games only, a ConditionalFetch with this player's params listens on the
        // dispatcher for game start and end.
        if (GameActions.isGameFavourite((AppMvcController) getController(), getCurrentGame())) {
            DispatcherFactory.createStateDispatcher(this, DispatcherFactory.GamePhase.GameStartEnd).
                    addListener(new ConditionalFetch(getController().getNrgsSocket(), null, PlayerParams.playerParams(profileId), null));
        }

        addChild(new BoosterExpiryTracker(this, getLobby().getUserProfile()));

        hud = new LobbyMessageHandler(this, getLobby(), null, null, getLobby().getClaimableBonusModel(), AppStateModel.MessageQueueType.GAME);
        addChild(hud);

        // Gained race points restart at zero for each game; openVideoLimitWarning later adds the
        // sidebar's delta back into the race model.
        getLobby().getModels().getRaceModel().resetGainedPoints();

        // Hint that leaving the game is not possible
        if (gameInfo != null && !gameInfo.hasTag(GameInfo.GameTag.OrientationPortrait)) {
            String message = getString("loc_leave_game_not_possible");
            hintOverlay = new BottomHintController(
                    this, LobbyNavigator.ComponentKeys.BOTTOM_HINT, getController().getAppConfig(), message);
            addChild(hintOverlay);
        }
    }

    @Override
    public void onPostCreateView(int componentKey, Object value) {
        super.onPostCreateView(componentKey, value);

        CurrentGameModel session = getLobby().getModels().getCurrentGameModel();
        // The landscape tag is checked first, so a game tagged both ways goes landscape; a game
        // with neither tag keeps the current orientation.
        if (session.getGameInfo() != null && session.getGameInfo().hasTag(GameInfo.GameTag.OrientationLandscape)) {
            setOrientation(ScreenOrientation.Landscape);
        } else if (session.getGameInfo() != null && session.getGameInfo().hasTag(GameInfo.GameTag.OrientationPortrait)) {
            setOrientation(ScreenOrientation.Portrait);
        }

        getViewState().getView().putOption(PROPERTY_ANIM_OVERLAY_VISIBILITY, false);
        if (getController().getAppConfig().getRacesState() == AppConfig.FeatureState.ON) {
            // The sidebar starts expanded only when races are fully ON, which matches the
            // condition under which prepare created it.
            getViewState().getView().putOption(PROPERTY_RACES_EXPANDED, true);
        }
    }

    /**
     * Rotate screen on supported devices
     * @param orientation The new orientation
     */
    private void setOrientation(ScreenOrientation orientation) {
        DeviceOrientationHandlerBase orientationHandlerBase = getController().getOrientationHandler();
        ScreenOrientation current = orientationHandlerBase.getOrientation();

        // Skips null and the current orientation, so the handler is only asked for real changes.
        if ((orientation != null) && (orientation != current)) {
            orientationHandlerBase.setOrientation(orientation);
        }
    }

    @Override
    public void setBalance(long balance) {
        super.setBalance(balance);
        // Only an exact zero balance counts; fullscreen through the override below also stops race
        // sidebars and refreshes milestone state.
        if (balance == 0 && game != null && !game.mayCloseGame()) {
            setFullscreen(true);
        }
    }

    @Override
    public void onResume2(int componentKey, Object value) {
        super.onResume2(componentKey, value);

        // A LevelFlag result returns before the VIP refresh and before the rate-app model records
        // a game start.
        if (value instanceof LevelFlag) {
            return;
        }

        VipBackendUseCases.updateVipNotifications(getLobby()).execute();

        // If free spins are finished, close the game immediately
        if (componentKey == LobbyNavigator.StateKeys.FREE_SPINS_FINISHED) {
            // Free spins finishing on this path close with true, whereas the FREE_SPINS_FINISHED
            // error from the game closes through getAnalytics with false.
            closeGame(null, true);
        } else if (componentKey == CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP && value instanceof AppCommand
                && ((AppCommand) value).command == CoinShopComponent.ShopMessages.MESSAGE_SHOW_NEXT_TIMED_COIN_PACK) {
            getLobby().getShopManager().showNextTimedPack();
        }

        getLobby().getModels().getRateAppModel().onGameStart(System.currentTimeMillis());
    }

    /**
     * Handles error and event messages reported by the game
     * @param errorType The error type
     * @param errorMessage The optional error message
     */
    @Override
    public void showError(String errorType, String errorMessage) {
        super.showError(errorType, errorMessage);

        if (errorType.equals("UNCOLLECTED_WIN")) {
            getPrepareLobbyTask();
        } else if (errorType.equals("FREE_SPINS_FINISHED")) {
            getAnalytics();
        } else if (errorType.isEmpty()) {
            // An empty error type means errorMessage holds JSON; only an object with a nested
            // "event" object is acted on.
            Object json = JsonCodec.fromJson(errorMessage);
            if (json instanceof Hashtable) {
                ConfigAccessor ht = new ConfigAccessor((Hashtable) json);
                Hashtable map = ht.getHashtable("event", (Hashtable) null);
                if (map != null) {
                    // Loading the event's own map into the accessor makes the following getString
                    // read "name" from inside "event" rather than from the outer object.
                    ht.setValues(map);
                    String name = ht.getString("name");

                    // handle layout switching
                    if ("layoutSwitchStarted".equalsIgnoreCase(name)) {
                        // The start event flips to the opposite orientation: landscape goes
                        // portrait, and any other current value goes landscape.
                        if (getController().getOrientationHandler().getOrientation() == ScreenOrientation.Landscape) {
                            setOrientation(ScreenOrientation.Portrait);
                        } else {
                            setOrientation(ScreenOrientation.Landscape);
                        }
                        setExitingScreen(true);
                    } else if ("layoutSwitchFinished".equalsIgnoreCase(name)) {
                        setExitingScreen(false);
                    }
                }
            }
        }
    }

    private void setExitingScreen(final boolean value) {
        // Runs on the scheduler so the view option and the busy flag change together, both tied to
        // the "rotation_ongoing" key.
        getController().getScheduler().execute(new Runnable() {
            @Override
            public void run() {
                getViewState().getView().putOption(PROPERTY_ROTATION_ONGOING, value);
                setBusyFor("rotation_ongoing", value);
            }
        });
    }

    /**
     * Shows the big win animation when the win is large enough
     */
    private void getPrepareLobbyTask() {
        // The stake amount from the game's analytics state is used as the win amount here;
        // negative values stop the check at once.
        Double winAmount = game.getGameAnalytics().getState().getStakeAmount();
        if (winAmount < 0) {
            return;
        }

        // Each of these returns skips the animation: the setting is turned off, the game has its
        // own big win animation, or gamble or bonus is active.
        if (settings != null && !settings.isMegaBigWinEnabled()) {
            return;
        }

        CurrentGameModel currentGame = getLobby().getModels().getCurrentGameModel();
        if (currentGame != null && currentGame.getGameInfo() != null && currentGame.getGameInfo().hasBigWinAnimation()) {
            return;
        }

        GameSessionTracker winInfo = game.getGameAnalytics().getState();

        // We do not run the animation if gamble feature is enabled or we are in a bonus feature.
        if (winInfo.gambleEnabled || winInfo.bonusActive) {
            return;
        }

        final int winLimit = getController().getAppConfig().getBigWinFactor();
        final int megaWinLimit = getController().getAppConfig().getMegaWinFactor();
        final ControllerFacade view = getViewState().getView();

        // A view that is not Animatable gets no animation and no overlay change at all.
        if (view instanceof Animatable) {
            // Run animation only for big wins
            boolean mega = false;
            Double bet = winInfo.getBet();
            // The thresholds are multiples of the bet. With bet 2, big win factor 10 and mega
            // factor 50, a win of 19 is ignored, 25 plays a normal big win, and 120 plays mega and
            // also triggers the rate-app screen.
            if (bet == null || Double.isNaN(bet)) {
                return;
            } else if (winAmount < bet * winLimit) {
                return;
            } else if (winAmount >= bet * megaWinLimit) {
                getLobby().getModels().getRateAppModel().triggerScreen();
                mega = true;
            }

            // Start and play animation
            getViewState().getView().putOption(PROPERTY_ANIM_OVERLAY_VISIBILITY, true);
            winAnimation = new BigWinAnimation(getController().getScheduler(), getController().getPlatformBridge());
            winAnimation.setMega(mega);
            winAnimation.addListener(this);
            getController().getScheduler().execute(new Runnable() {
                @Override
                public void run() {
                    ((Animatable) view).play(winAnimation);
                }
            });
        }
    }

    /**
     * Marks the free spin package as pending and closes the game
     */
    private void getAnalytics() {
        // The free spins package is looked up by the current game's default value; a consumed or
        // missing package is left unchanged, but the game closes either way.
        int defaultValue = getLobby().getModels().getCurrentGameModel().getGameInfo().getDefaultValue();
        FreespinsModel.FreespinPackage freespinPackage = getLobby().getModels().getFreespinsModel().getPackage(defaultValue);
        if (freespinPackage != null && !freespinPackage.consumed) {
            freespinPackage.pending = true;
        }

        closeGame(null, false);
    }

    @Override
    public void onKicked(String reason) {
        super.onKicked(reason);
        // Only the "ERROR" reason is handled, and the game closes only if the free spins package
        // for this game is already consumed.
        if (reason.equals("ERROR")) {
            int gameDefaultValue = getLobby().getModels().getCurrentGameModel().getGameInfo().getDefaultValue();
            if (getLobby().getModels().getFreespinsModel().isConsumed(gameDefaultValue)) {
                closeGame(null, false);
            }
        }
    }

    /**
     * Progress steps of the animation are ignored; only completion matters.
     */
    public void onStep(int percent) {
    }

    @Override
    public void onFinished() {
        // Stops and detaches the animation before dropping it, then hides the overlay even when no
        // animation was running.
        if (winAnimation != null) {
            winAnimation.stop();
            winAnimation.removeListener(this);
            winAnimation = null;
        }
        getViewState().getView().putOption(PROPERTY_ANIM_OVERLAY_VISIBILITY, false);
    }

    public Cancelable scheduleNotification(final GameNotification n, long delayMillis) {
        // The view is captured when the banner is scheduled, not when it fires; the returned
        // Cancelable lets a caller withdraw the banner before the delay ends.
        return ExecutorHelper.scheduleDelayed(this, delayMillis, notificationTask(n, getViewState().getView()));
    }

    /**
     * Static, so the task holds only the notification and the captured view rather than this
     * state.
     */
    private static Runnable notificationTask(final GameNotification n, final ControllerFacade view) {
        return new Runnable() {
            @Override
            public void run() {
                ControllerFacade view0 = view;
                if (view0 != null) {
                    view0.putOption(PROPERTY_SEND_NOTIFICATION, n);
                }
            }
        };
    }

    @Override
    public void reconnect() {
        super.reconnect();

        StringLookup resources = getController().getStrings();
        GameInfo game = getLobby().getModels().getCurrentGameModel().getGameInfo();
        if (game == null) {
            return;
        }

        FeatureType type;
        // Banners are staggered by 400 ms: with a category, HighRoller and Match3 all present they
        // fire at 200, 600 and 1000 ms, and featured start banners use the next value, 1400.
        long delay = 200;
        if (game.getCategory() != null) {
            type = FeatureType.LinkedJackpot;
            scheduleNotification(GameNotificationBanner.forType(resources, type, game, null), delay);
            delay += 400;
        }

        if (game.hasTag(GameInfo.GameTag.HighRoller)) {
            type = FeatureType.Highroller;
            scheduleNotification(GameNotificationBanner.forType(resources, type, game, null), delay);
            delay += 400;
        }

        if (game.hasTag(GameInfo.GameTag.Match3)) {
            type = FeatureType.Match3;
            scheduleNotification(GameNotificationBanner.forType(resources, type, game, null), delay);
            delay += 400;
        }

        // Handle banners for featured game changes
        long now = System.currentTimeMillis();
        GameInfo.Range range = game.findRange(now);
        if (range != null) {
            boolean consumed = getLobby().getModels().getFreespinsModel().isConsumed(game.getDefaultValue());
            // Featured banners are skipped when the game's free spins are consumed or when the
            // range has already ended (delta not positive).
            if (!consumed) {
                long delta = range.to - now;
                if (delta > 0) {
                    if (range.level > 0) {
                        type = FeatureType.FeaturedMaxbet;
                        // The start banner shows after the staggered delay, while its Expired
                        // banner fires after delta ms, at range.to; for example a range ending
                        // 30000 ms from now expires in 30 s.
                        scheduleNotification(GameNotificationBanner.forType(resources, type, game, range), delay);

                        type = FeatureType.FeaturedMaxbetExpired;
                        // Cancelling the previous expiry banner keeps at most one maxbet expiry
                        // pending across repeated reconnects; the XP branch below does the same.
                        if (featuredMaxbetTask != null) {
                            featuredMaxbetTask.cancel();
                        }
                        featuredMaxbetTask = scheduleNotification(GameNotificationBanner.forType(resources, type, game, range), delta);
                    }
                    if (range.bonus > 0) {
                        type = FeatureType.FeaturedXP;
                        scheduleNotification(GameNotificationBanner.forType(resources, type, game, range), delay);

                        type = FeatureType.FeaturedXPExpired;
                        if (featuredXpTask != null) {
                            featuredXpTask.cancel();
                        }
                        featuredXpTask = scheduleNotification(GameNotificationBanner.forType(resources, type, game, range), delta);
                    }
                }
            }
        }
    }

    @Override
    public void onEvent(StateMessage ev) {
        super.onEvent(ev);

        statusBar.onEvent(ev);
        hud.onStateEvent(ev);

        if (hintOverlay != null) {
            hintOverlay.onEvent(ev);
        }

        AppStateModel stateModel = getLobby().getModels().getAppStateModel();
        // TargetCount carries the level reached; the level-up controller sees it first, then the
        // upgrade reminder is checked.
        if (ev instanceof TargetCount) {
            if (levelUpOverlay != null) {
                levelUpOverlay.onEvent(ev);
            }

            // Show the reminder to upgrade from demo account to a real account
            AppConfig appModel = getController().getAppConfig();
            int level = ((TargetCount) ev).count;
            // The reminder goes only to guest users at a level listed in the config.
            boolean show = appModel.getUpgradeAccountReminderLevels().contains(level) && getLobby().getUserProfile().isGuestUser();
            if (show) {
                // Removing before posting leaves a single reminder in the lobby queue even if
                // several listed levels are reached in one session.
                stateModel.removeMessages(AppStateModel.MessageType.UPGRADE_ACCOUNT_REMINDER, AppStateModel.MessageQueueType.LOBBY);
                stateModel.postMessageTo(AppStateModel.MessageType.UPGRADE_ACCOUNT_REMINDER, AppStateModel.MessageQueueType.LOBBY);
            }
        } else if (ev instanceof ItemValue) {
            // A races reward is queued for the game, and the CHECK_MESSAGES dispatch gets the
            // queue processed without waiting for another trigger.
            stateModel.addMessage(AppStateModel.MessageType.RACES_REWARD, ((ItemValue) ev).challenge, AppStateModel.MessageQueueType.GAME);
            getViewFactory().dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_MESSAGES));
        }
    }

    public void handleTimedEvent(LevelFlag levelFlag, Runnable runnable) {
        GameInfo game = getCurrentGame();
        // Does nothing when the flagged level equals the current game's default value; otherwise
        // the launch task is handed to closeGameWhenReady with the caller's runnable.
        if (game == null || game.getDefaultValue() != levelFlag.level) {
            Runnable task = launchCrmAction(levelFlag.level, getLobby().getModels().getAppStateModel(), getLobby().getUserProfile());
            closeGameWhenReady(levelFlag, runnable, task);
        }
    }

    /**
     * Start the user on the game with given id
     * @param gameId The game id to play next
     * @param stateModel The state model to launch the game from
     * @param userProfile The profile storing the last played game
     * @return The task launching the game
     */
    private static Runnable launchCrmAction(final int gameId, final AppStateModel stateModel, final UserProfile userProfile) {
        return new Runnable() {
            @Override
            public void run() {
                // The last played id is stored before the LAUNCH deep link is set, both carrying
                // the same id as a number and as a string.
                userProfile.setLastPlayedGameId(gameId);
                stateModel.setDeepLink(CrmActionUseCases.ActionType.LAUNCH.toString(), String.valueOf(gameId));
            }
        };
    }

    public Race.RaceType openUpdateApp() {
        // Returns null whenever prepare did not create a sidebar.
        return racesSidebar != null ? racesSidebar.getCurrentRaceType() : null;
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        super.setFullscreen(fullscreen);

        // Runs on every call, entering or leaving fullscreen, including the forced call from
        // setBalance.
        if (racesSidebar != null) {
            racesSidebar.stopSidebars();
        }
        if (milestoneOverlay != null) {
            milestoneOverlay.updateMilestoneState();
        }
    }

    @Override
    public void openVideoLimitWarning(int warningLevel) {
        super.openVideoLimitWarning(warningLevel);

        if (racesSidebar != null) {
            // Adds the sidebar's points delta to the race model, whose gained points prepare reset
            // to zero.
            int pointsDelta = racesSidebar.getPointsDelta();
            getLobby().getModels().getRaceModel().addGainedPoints(pointsDelta);
        }

        // Both expiry banners are cancelled and nulled, so none fires after this point and a later
        // reconnect starts fresh.
        if (featuredMaxbetTask != null) {
            featuredMaxbetTask.cancel();
            featuredMaxbetTask = null;
        }

        if (featuredXpTask != null) {
            featuredXpTask.cancel();
            featuredXpTask = null;
        }

        // The rate-app model decides whether the screen is due; if so, the request goes to the
        // lobby queue, not the game queue.
        if (getLobby().getModels().getRateAppModel().shouldShowScreen()) {
            getLobby().getModels().getAppStateModel().postMessageTo(AppStateModel.MessageType.RATE_THE_APP, AppStateModel.MessageQueueType.LOBBY);
        }
    }
}
