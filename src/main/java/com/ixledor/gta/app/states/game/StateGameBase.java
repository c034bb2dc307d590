/*
 * Runs one slot game inside the lobby's state machine, from creating it on entry to returning to
 * the lobby. Entering with a ProductDetails payload creates the game and adjusts its launch
 * parameters. The game's callbacks then move a shared GameSessionTracker through LAUNCH_TRIGGERED,
 * LAUNCH_STARTED, LAUNCH_LOADING_STARTED, LAUNCH_FINISHED, LAUNCHED and finally EXITING. The same
 * callbacks feed balance, stake and bet data into an out-of-credits check. A lost connection
 * starts a 5-second reconnect loop, which stops when the game reports READY or the state exits.
 * Every close goes through closeGame, which stores transition parameters that popGameState later
 * hands to the state machine.
 */
package com.ixledor.gta.app.states.game;

import com.rennonex.app.mvc.components.states.BusyComponentState;
import java.net.HttpURLConnection;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.AppCommand;
import unnamed.AppConfig;
import unnamed.AppStateSource;
import unnamed.BonusesResponse;
import unnamed.BroadcastMessage;
import unnamed.BroadcastSignal;
import unnamed.CampaignMessage;
import unnamed.ClassNameAbbreviator;
import unnamed.CoinShopComponent;
import unnamed.ConfigProvider;
import unnamed.CurrentGameModel;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.DeviceOrientationHandlerBase;
import unnamed.ErrorStatus;
import unnamed.ExecutorHelper;
import unnamed.GameActions;
import unnamed.GameClientListener;
import unnamed.GameInfo;
import unnamed.AdvantageHelper;
import unnamed.GameLifecycleListener;
import unnamed.GameListComponent;
import unnamed.GameListModel;
import unnamed.LaunchState;
import unnamed.LevelFlag;
import unnamed.LobbyNavigator;
import unnamed.LocaleProvider;
import unnamed.LogFacade;
import unnamed.StateMessage;
import unnamed.ValueObservable;
import unnamed.ProductDetails;
import unnamed.PurchaseListener;
import unnamed.PurchaseData;
import unnamed.ResponseStatus;
import unnamed.ResponseStatusListener;
import unnamed.ScreenOrientation;
import unnamed.ScriptExecutor;
import unnamed.SimpleObservable;
import unnamed.SlotGameBase;
import unnamed.StateAndHandlersMessage;
import unnamed.StateBase;
import unnamed.StateHandlerMessage;
import unnamed.GameSessionTracker;
import unnamed.TrackingEvent;
import unnamed.UserBar;
import unnamed.UserBarComponent;
import unnamed.UserComponent;
import unnamed.UserProfile;
import unnamed.UserSettingsModel;
import unnamed.GameContext;

/**
 * State that loads and launches slot games
 */
public abstract class StateGameBase
        extends BusyComponentState<LobbyNavigator, GameContext>
		implements DependencyCollector, PurchaseListener, GameClientListener, AppStateSource {

    public static final String PROPERTY_SIZE_CHANGED_CALLBACK = "property_size_changed_callback";
	/**
	 * View option keys written through putOption: the progress is an Integer percentage, and the
	 * loading and exiting screens are Boolean flags.
	 */
	public static final String PROPERTY_LOADING_PROGRESS = "loading_progress";
	public static final String PROPERTY_LOADING_SCREEN = "loading_screen";
	public static final String PROPERTY_EXITING_SCREEN = "exiting_screen";

	/**
	 * Set in onEnter2 only for a ProductDetails payload and cleared in onExit, so most callbacks
	 * check it for null first.
	 */
	protected SlotGameBase game;
	protected UserBar userBarView;
	protected final UserSettingsModel settings;
	protected LocaleProvider stateFlow;
	protected GameListModel resultHandler;

	/**
	 * True only when the current game has the Slots tag; provide() does nothing for other games.
	 */
	private boolean slotsGame;
	/**
	 * Static, so one flag is shared by every instance; it is read and written only under the class
	 * lock, so one reconnect runs at a time.
	 */
	private static boolean reconnecting;
	/**
	 * Blocks overlapping out-of-credits checks in provide(); guarded by stateLock and reset on
	 * entry and on the SPINNING game state.
	 */
	private boolean levelUpPending;
	/**
	 * Set when the connection drops and cleared on READY; while set, onResume2 reconnects and kick
	 * messages use the network error text.
	 */
	private Boolean connectionLost = false;
	/**
	 * A set, so registering the same listener twice has no effect; every access locks on the set
	 * itself.
	 */
	private final Set<GameLifecycleListener> listeners = new HashSet<GameLifecycleListener>();
	/**
	 * Set when the server kicks for too little money, which lets getDocument allow a close even
	 * when the game itself refuses one.
	 */
	private boolean tooLittleMoney = false;
	/**
	 * Null while no reconnect loop runs; getTracker creates it and getModel shuts it down and
	 * nulls it again.
	 */
	private ScheduledExecutorService reconnectScheduler = null;
	/**
	 * Taken from the context's user settings; only isIngameTracking is read here.
	 */
	private AppConfig featureFlags;

	/**
	 * Base type for the events emitted on getGameEvents.
	 */
	public static class GameEvent {}

	public static class UpdatedBetEvent extends GameEvent {
		public long amount;

		/**
		 * Private, so only this class creates these events, from the BET game event.
		 */
		private UpdatedBetEvent(long amount) {
			LogFacade.info("[Game] - UpdatedBetEvent: " + amount);
			this.amount = amount;
		}
	}

    /**
	 * Constructs and initializes a new StateGame
	 */
	public StateGameBase(
	        int stateId,
            int stateAnimationId,
            GameContext context,
            LobbyNavigator navigator,
            UserSettingsModel settings,
            GameListModel resultHandler,
            LocaleProvider flowModel ) {

		super(stateId, stateAnimationId, context, true, navigator);

		// save parameters
		this.settings = settings;
		this.stateFlow = flowModel;
		this.resultHandler = resultHandler;
		this.featureFlags = context.getUserSettings();
        // eventBus2 is final and has no initializer, so it must be assigned in the constructor.
        this.eventBus2 = new SimpleObservable<GameEvent>();

	}

	/**
	 * Registers listener for game state's start, stop, pause, resume, destroy events
	 * @param listener listener
	 */
	@Override
	public final void registerListener(GameLifecycleListener listener) {
		// The notification helpers iterate under this same lock, so a listener registered during a
		// notification waits until the loop ends.
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	/**
	 * Subscribers receive an UpdatedBetEvent whenever the game reports a BET event.
	 */
	public ValueObservable<GameEvent> getGameEvents() {
		return eventBus2;
	}

	/**
	 * The running game; null until the game screen has created it.
	 */
	public SlotGameBase getSlotGame() {
		return game;
	}

	/** The name the launch, shop and bonus code use for {@link #getSlotGame}. */
	public SlotGameBase openConsentReminder() {
		return getSlotGame();
	}

    @Override
    public void onRemove(int token) {
        super.onRemove(token);
		// Dropping all listeners on removal stops later lifecycle calls from reaching them.
		synchronized (listeners) {
			listeners.clear();
		}
    }

	/**
	 * Calls onStart on every listener; isMuted calls it when the launch moves to LAUNCH_STARTED.
	 */
	private void openUpdateApp() {
		synchronized (listeners) {
			for (GameLifecycleListener listener : listeners) {
				listener.onStart();
			}
		}
	}

	/**
	 * Calls onStop on every listener; popGameState calls it just before popping back to the lobby.
	 */
	private void getPrepareLobbyTask() {
		synchronized (listeners) {
			for (GameLifecycleListener listener : listeners) {
				listener.onStop();
			}
		}
	}

	/**
	 * Calls onPause on every listener; used when the game reports READY after a lost connection.
	 */
	private void getAnalytics() {
		synchronized (listeners) {
			for (GameLifecycleListener listener : listeners) {
				listener.onPause();
			}
		}
	}

	/**
	 * Calls onResume on every listener; onEvent calls it for a BroadcastMessage right after
	 * game.onAppPause.
	 */
	private void getEventTracker() {
		synchronized (listeners) {
			for (GameLifecycleListener listener : listeners) {
				listener.onResume();
			}
		}
	}

	/**
	 * Calls onDestroy on every listener; onEvent calls it for a BroadcastSignal after
	 * game.onAppResume.
	 */
	private void getBonusHandler() {
		synchronized (listeners) {
			for (GameLifecycleListener listener : listeners) {
				listener.onDestroy();
			}
		}
	}

    /**
     * Adds the shared user bar view to this state
     */
	@Override
    public void prepare() {
        super.prepare();

        // get the shared UserBarComponent instance and add view to this state
        UserBarComponent userBarComponent = (UserBarComponent) getComponent( UserBarComponent.COMPONENT_KEY );
        // The user bar component is optional, so userBarView can stay null; openRacesInformation
        // and onPostCreateView check for that.
        if (userBarComponent != null) {
            userBarView = (UserBar) userBarComponent.createState(this, UserBarComponent.UserBarConstants.USER_BAR_VIEW);
            addView(userBarView);
        }
    }

    /**
     * Back navigation closes the game when the game allows it
     */
	@Override
    public void openNotificationReminder( Object payload ) {
		// Back navigation ignores the payload and asks for a close with no parameters or
		// callbacks.
		closeGameWhenReady(null, null, null);
    }

	/**
	 * Returns false when there is no tracker, or when the game is not LAUNCHED and the close is
	 * not forced; otherwise it starts leaving and returns true. A String param becomes the slot
	 * info label. A LevelFlag is passed on unchanged as the transition parameter; anything else
	 * passes the slot info.
	 */
	public boolean closeGame(final Object params, boolean forceCheck) {
		if (game == null || game.getGameAnalytics() == null || game.getGameAnalytics().getState() == null) {
			return false;
		}

		final GameSessionTracker state = game.getGameAnalytics().getState();
		// The state check and the switch to EXITING happen under one lock, so a second unforced
		// call sees EXITING and returns false.
		synchronized (analyticsLock) {
			if (state.getLaunchState() != LaunchState.LAUNCHED && !forceCheck) {
				return false;
			}

			// Undoes the stats updater subscription that isMuted makes when the game starts.
			getContext().getEventBus().unsubscribe(getContext().getNavigationState().getStatsUpdater());

			final ProductDetails info = getLobby().getModels().getCurrentGameModel().getSlotInfo();
			if (params instanceof String) {
				info.label = (String) params;
			}
			final Object parameter = params instanceof LevelFlag ? params : info;
			getLobby().getModels().getCurrentGameModel().setTransitionParams(parameter);

			DeviceOrientationHandlerBase orientationHandler = getContext().getOrientationHandler();
			// The lobby is restored in landscape, so the orientation is forced before leaving.
			if (orientationHandler.getOrientation() != ScreenOrientation.Landscape)
				orientationHandler.setOrientation(ScreenOrientation.Landscape);

			// When getData allows the loading screen, the close reuses it; otherwise the separate
			// exiting screen is shown.
			if (getData()) {
				setMuted(true);
			} else {
				setExitingScreen(true);
			}

			state.setLaunchState(LaunchState.EXITING);
			openRacesInformation(ConfigProvider.Visibility.Hidden);
			// A disabled slot info on an unforced close only asks the game to quit; otherwise the
			// state pops after 200 ms. showKickDialog and JSERROR set enabled to true and force
			// the close, so they always take the delayed pop.
			if (!info.enabled && !forceCheck) {
				game.tellGameToQuit();
			} else {
                ExecutorHelper.scheduleDelayedDirect(this, 200L, new Runnable() {
                    @Override
                    public void run() {
                        popGameState();
                    }
                });
			}

			return true;
		}
	}

	/** The game screen's name for {@link #openDailyBonus}. */
	protected GameInfo getCurrentGame() {
		return openDailyBonus();
	}

	/**
	 * Returns the current game model's GameInfo, or null when there is no current game model.
	 */
	protected GameInfo openDailyBonus() {
		CurrentGameModel currentGameModel = getLobby().getModels().getCurrentGameModel();
		if (currentGameModel != null) {
			return currentGameModel.getGame();
		}
		return null;
	}

	/**
     * Called when the view has been created for real
     *
     * @param viewMode The view mode being created
     */
    @Override
    public void onPostCreateView(int viewMode, Object payload) {

        super.onPostCreateView(viewMode, payload);

		// A null kind leaves the user bar fully visible.
		final ConfigProvider.ConfigEntry variant = getLobby().getModels().getCurrentGameModel().getSlotInfo().kind;
		if(userBarView != null) {
            userBarView.setViewMode(variant != null ? variant.visibility : ConfigProvider.Visibility.Full);
        }

		// A newly created view starts with the exiting screen off and the loading screen on, if
		// getData allows it.
		setExitingScreen(false);
		setMuted(true);
    }

    /**
     * Called when the state has been entered for real
     *
	 * @param mode The state's mode when entered
     */
	@Override
	public void onEnter2(int mode, Object payload) {

		super.onEnter2(mode, payload);

		LogFacade.info("###### " + this + " - onEnter");
		// Progress restarts at 0 on every entry.
		getViewState().getView().putOption(PROPERTY_LOADING_PROGRESS, Integer.valueOf(0));

		// Only a ProductDetails payload creates a game; any other payload keeps the current game
		// field.
		if (payload instanceof ProductDetails) {
			ProductDetails details = (ProductDetails) payload;
			game = getContext().createScreen(this, (ScriptExecutor) getViewState().getView(), details);
			final GameInfo gameInfo = openDailyBonus();
			if (gameInfo != null) {
				// The max bet button flag is set only for games without fixed lines; it is "1"
				// when the user setting or the HighRoller tag allows it.
				if (!gameInfo.hasFixedLines()) {
					boolean maxBetEnabled = settings.getMaxBet() || gameInfo.hasTag(GameInfo.GameTag.HighRoller);
					details.parameters.put("maxbetbuttonenabled", maxBetEnabled ? "1" : "0");
				}
				// While free spins are active for this game's default value, the launch parameters
				// get the extra paytable button and a zero shutdown-at-finish flag.
				if (getLobby().getModels().getFreespinsModel().isActive(gameInfo.getDefaultValue())) {
					details.parameters.put("ui.neon.extrapaytablebutton", "1");
					details.parameters.put("freespins.shutdownatfinish", "0");
				}
				getLobby().getModels().getCurrentGameModel().setSlotInfo(details);
				// isMuted starts the game only from LAUNCH_TRIGGERED, so without a GameInfo the
				// game is never started that way.
				game.getGameAnalytics().getState().setLaunchState(LaunchState.LAUNCH_TRIGGERED);
				slotsGame = gameInfo.hasTag(GameInfo.GameTag.Slots);
			}
			// Called even when no GameInfo was found.
			this.game.onGameLaunchTriggered();
		}
		// The low-money kick flag applies to one visit only.
		tooLittleMoney = false;
		((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY)).addListener(this);

		UserProfile profile = getLobby().getUserProfile();
		if (profile != null) {
			// Changes to these three fields arrive in collectDependencies; onExit removes the same
			// observers.
			profile.addObserver(this, "maxBetValue");
			profile.addObserver(this, "minBetValue");
			profile.addObserver(this, "defaultBetValue");
		}
		// Removed with the same arguments in onExit.
		settings.addObserver(this, null);
		synchronized (stateLock) {
			// A new visit may start an out-of-credits check again.
			levelUpPending = false;
		}
	}

    @Override
    public void onPause(int targetMode) {
        super.onPause(targetMode);
		if (game != null) {
			game.onStatePause();
		}
    }

	/**
	 * Called when the state has been resumed
	 *
	 * @param outcome The state's outcome
	 */
	@Override
	public void onResume2(int outcome, Object payload) {
        super.onResume2(outcome, payload);
		LogFacade.info("###### " + this + " - onResume");

		// A LevelFlag payload skips both reconnecting and notifying the game.
		if (payload instanceof LevelFlag) {
			return;
		}

		// reconnect returns at once unless connectionLost is set, so this is a no-op after a
		// normal pause.
		if (connectionLost) {
			reconnect();
		}

		if (game != null) {
			SlotGameBase.StateEvent state = null;
			// Maps shop and out-of-credits outcomes to game events; any other outcome passes null
			// to the game.
			if (outcome == CoinShopComponent.ShopStateTypes.PURCHASE_SUCCESS) {
				state = SlotGameBase.StateEvent.SuccessfulPurchase;
			} else if (outcome == CoinShopComponent.ShopStateTypes.SHOP) {
				state = SlotGameBase.StateEvent.ClosedShop;
			} else if (outcome == LobbyNavigator.StateKeys.OUT_OF_CREDITS) {
				state = SlotGameBase.StateEvent.RanOutOfCredits;
			}
			game.onStateResume(state);
		}
	}

	/**
	 * Called when the state is about to exit
	 *
	 * @param mode The state's mode at when exiting
	 */
	@Override
	public void onExit( int mode ) {
		super.onExit(mode);
 		((UserComponent)getComponent(UserComponent.COMPONENT_KEY)).getModelsProvider().getProfile().refresh();
		((CoinShopComponent) getComponent(CoinShopComponent.COMPONENT_KEY)).removeListener(this);

		UserProfile profile = getLobby().getUserProfile();
		if (profile != null) {
			profile.removeObserver(this, "maxBetValue");
			profile.removeObserver(this, "minBetValue");
			profile.removeObserver(this, "defaultBetValue");
		}
		// Stops any reconnect loop before game is set to null below.
		getModel();
		settings.removeObserver(this, null);

		if (game != null) {
			game.onStateLeave();
			// With game null, the later callbacks' null checks turn them into no-ops.
			game = null;
		}
	}

	/**
	 * Handles app backgrounding, back presses and commands while in this game.
	 * @param message the message to handle
	 */
	@Override
	public void onEvent(StateMessage message) {
		super.onEvent(message);
		// Without a game the state is LAUNCH_UNKNOWN, which matches none of the states tested
		// below.
		LaunchState launchState = game != null ? game.getGameAnalytics().getState().getLaunchState() : LaunchState.LAUNCH_UNKNOWN;

		if (message instanceof BroadcastMessage) {
			// A BroadcastMessage is consumed only while exiting; a BroadcastSignal is consumed
			// only while not exiting.
			if (launchState == LaunchState.EXIT_TRIGGERED || launchState == LaunchState.EXITING) {
				message.consume();
			}
			if (game != null) {
				game.onAppPause();
			}
			getEventTracker();
		}

		if (message instanceof StateAndHandlersMessage) {
			// Back is handled only when nothing else consumed it, the game is LAUNCHED and the
			// game did not handle the press itself.
			if (!message.isConsumed() && launchState == LaunchState.LAUNCHED && !game.backPressed()) {
				if (game.mayCloseGame()) {
					closeGameWhenReady(null, null, null);
				}
			}
		}

		if (message instanceof BroadcastSignal) {
			if (launchState != LaunchState.EXIT_TRIGGERED && launchState != LaunchState.EXITING) {
				message.consume();
			}
			if (game != null) {
				game.onAppResume(getContext().createAbbService().getOrientation() != ScreenOrientation.Portrait);
			}
			getBonusHandler();
		}

		if (message instanceof StateHandlerMessage) {
			// A StateHandlerMessage during the 100% loading phase makes the game quit.
			if (launchState == LaunchState.LAUNCH_LOADING_100_PERCENT) {
				openUpdateAppForced();
			}
		}

		// The CLOSE_GAME command closes without forcing, so it works only on a LAUNCHED game.
		if (message instanceof AppCommand && ((AppCommand) message).command == LobbyNavigator.BackgroundTasks.CLOSE_GAME) {
			closeGame(null, false);
		}
	}

	/**
	 * Starts at most one reconnect loop: the first reconnect runs at once and then one every 5
	 * seconds on its own thread. Each run returns early unless the connection is still lost and no
	 * other reconnect is in progress.
	 */
	private void getTracker() {
		if (reconnectScheduler != null) {
            LogFacade.info("scheduler for reconnect the websocket/game already launched!");
			return;
		}

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				reconnect();
			}
		};
		reconnectScheduler = Executors.newSingleThreadScheduledExecutor();
		reconnectScheduler.scheduleAtFixedRate(runnable, 0L, 5L, TimeUnit.SECONDS);
	}

	public void showLevelUpOrCredits(boolean error) {
		LobbyNavigator component = (LobbyNavigator) getComponent(LobbyNavigator.COMPONENT_KEY);
		// Does nothing without a navigator or while either popup is already on screen; on error it
		// runs the out-of-credits check, otherwise it calls the navigator's onGameReady.
		if (component == null) return;

		// Do not show these popups if they are currently active
		if (getStateMachine().isStateActive(LobbyNavigator.StateKeys.OUT_OF_CREDITS) || getStateMachine().isStateActive(LobbyNavigator.StateKeys.LEVEL_UP_BONUS)) {
			return;
		}

		if (error) provide();
		else component.onGameReady();
	}

	public void openCampaignEventOverview() {
        LogFacade.info("[StateGame] Connection lost");
		// The unbraced if covers only the tracking block; connectionLost and the reconnect loop
		// are set whenever the connection drops. The tracked key is the name, "__" and the default
		// value.
		if (featureFlags.isIngameTracking())
        if (game != null) {
            GameInfo game1 = game.getSlotInfo().payload;
            this.getContext().getEventTracker().track(TrackingEvent.Events.gameSession("Connection lost", game1.getDefaultValue(), game1.getName(), game1.getName() + "__" + game1.getDefaultValue()));
        }
		connectionLost = true;
		getTracker();
	}

	/**
	 * Does nothing when no user bar view was added in prepare.
	 */
	public void openRacesInformation(ConfigProvider.Visibility visibility) {
		if(userBarView != null) {
		    userBarView.setViewMode(visibility);
        }
	}

	public void openUpdateAppForced() {
		if (game != null) game.tellGameToQuit();
	}

	public void openUpgradeAccountReminder() {
		if (game != null) {
			game.tellGameToQuit();
		}
	}

    @Override
    public void onSuccess(final String s, PurchaseData purchaseData) {
		// getGame returns the same field as game, so a purchase refreshes the user only while a
		// game runs.
		final SlotGameBase g = getGame();
		if (g != null) {
			g.refreshUser();
		}
    }

	/**
	 * Runs the reconnection unless one is already in progress
	 */
	public void reconnect() {
		// Locks on the class because reconnecting is static; the check and set are one step, so
		// two callers cannot both pass.
		synchronized (StateGameBase.class) {
			if (reconnecting || !connectionLost) {
				return;
			}
			reconnecting = true;
		}

		// game.reconnect runs outside the lock, and finally clears the flag even if it throws, so
		// later attempts are not blocked.
		try {
			game.reconnect();
		} finally {
			synchronized (StateGameBase.class) {
				reconnecting = false;
			}
		}
	}

	/**
	 * True only with a game that either allows closing or was kicked for low funds.
	 */
	protected boolean getDocument() {
		return game != null && (game.mayCloseGame() || tooLittleMoney);
	}

	/**
	 * Asks the game whether it can be closed and closes it when it can
	 */
	public void closeGameWhenReady(final LevelFlag params, final Runnable onOk, final Runnable onCancel) {
		// A close is asked for only when a game is set and it allows it or the balance was too
		// low.
		if (getDocument()) {
			// The game is given two runnables. The first runs onOk and then sends SHOW_BOTTOM_HINT
			// if the top state is a StateGTAGame; the second runs onCancel and then calls
			// closeGame with params, unforced.
			this.game.getClosableState(new Runnable() {
				@Override
				public void run() {
					if (onOk != null) onOk.run();
					StateBase top = getStateMachine().getCurrentState();
					if (top instanceof StateGTAGame) {
						top.onEvent(AppCommand.obtain(GameListComponent.BottomHintTypes.SHOW_BOTTOM_HINT));
					}
				}
			}

					, new Runnable() {
				@Override
				public void run() {
					if (onCancel != null) onCancel.run();
					closeGame(params, false);
				}
			}
			);
		}
	}

	// ==============================================================================================
	// Interface implementations
	// ==============================================================================================

	/**
	 * Called by the game when the balance changes
	 */
	@Override
	public void setBalance(final long balance) {
		// While free spins are active for the current game, balance reports are ignored entirely:
		// the profile is not updated and no credit check runs.
		GameInfo race = getLobby().getModels().getCurrentGameModel().getGame();
		if (race != null && getLobby().getModels().getFreespinsModel().isActive(race.getDefaultValue())) {
			return;
		}

		// The profile's fun money is updated on the UI thread.
		getContext().getUiThread().post(new Runnable() {
			@Override
			public void run() {
				getLobby().getUserProfile().setFunMoney(Long.valueOf(balance));
			}
		});

		// Only the READY and PAYIN game states start an out-of-credits check.
		if (game != null && game.getGameAnalytics() != null && game.getGameAnalytics().getState() != null &&
				(game.getGameAnalytics().getState().matchesStateName("READY") || game.getGameAnalytics().getState().matchesStateName("PAYIN")) ) {
			provide();
		}
	}

	@Override
	public void showMessage(String balance) {
		if (game != null && game.getGameAnalytics() != null && game.getGameAnalytics().getState() != null) {
			// Only this exact text counts as a low-money kick, which runs the credit check and
			// allows closing; any other text sets kickedFromServer, so the next showKickDialog
			// closes the game.
			if (balance.equals("Kicked: Not enough money")) {
				LogFacade.info("TooLittleMoney: " + game.getGameAnalytics().getState().lastStake + " - " + game.getGameAnalytics().getState().bet);
				showLevelUpOrCredits(true);
				tooLittleMoney = true;
			} else {
				game.getGameAnalytics().getState().kickedFromServer = true;
			}
		}
	}

	/**
	 * Starts the game if its launch was triggered
	 */
	@Override
	public boolean isMuted() {
        // Acts only in LAUNCH_TRIGGERED and moves the launch to LAUNCH_STARTED, so a second call
        // returns false without starting the game again. It notifies listeners, subscribes the
        // stats updater, records the start time and returns the game's startGame result.
        GameSessionTracker tracker = (game == null) ? null : game.getGameAnalytics().getState();
		if (tracker != null && tracker.getLaunchState() == LaunchState.LAUNCH_TRIGGERED) {
			tracker.setLaunchState(LaunchState.LAUNCH_STARTED);
			openUpdateApp();

			getContext().getEventBus().subscribe(getContext().getNavigationState().getStatsUpdater());

			getLobby().getModels().getRateAppModel().onGameStart(System.currentTimeMillis());
			return game.startGame();
		}
		return false;
	}

	/**
	 * Called by the game when a kick happens
	 */
	@Override
	public void showKickDialog(String reason) {
		GameSessionTracker tracker = game != null ? game.getGameAnalytics().getState() : null;
		// DISCONNECTED does not close the game; it starts the lost-connection handling and the
		// reconnect loop.
		if ("DISCONNECTED".equals(reason)) {
			openCampaignEventOverview();
		}
		else {
			if (tracker != null) {
				// After a server kick noted by showMessage, the reason text becomes the close
				// label on an unforced close.
				if (tracker.kickedFromServer) {
					closeGame(reason, false);
					return;
				}
				else if (tracker.getLaunchState() == LaunchState.LAUNCH_LOADING_100_PERCENT && "NO CONNECTION".equals(reason)) {
					openUpdateAppForced();
					return;
				}
				else if (tracker.getLaunchState() == LaunchState.EXITING) {
					return;
				}
				// Every other kick marks EXITING and closes with force, which passes closeGame's
				// LAUNCHED check; the message is the network error text if the connection was
				// lost, else the load error, plus the abbreviated class suffix.
				tracker.setLaunchState(LaunchState.EXITING);
			}
			getLobby().getModels().getCurrentGameModel().getSlotInfo().enabled = true;
			closeGame(getString(connectionLost.booleanValue() ? "loc_network_error" : "loc_error_game_load") + ClassNameAbbreviator.abbreviate(getClass(), " #"), true);
		}
	}

	@Override
	public void restart() {
		// Leads to the navigator's onGameReady, unless a level-up or out-of-credits popup is
		// showing.
		showLevelUpOrCredits(false);
	}

	/**
	 * Called by the game when its state changes
	 */
	@Override
	public void onKicked(String reason) {
		// The reason is the game's new state name; nothing happens without a game, a tracker and a
		// slot info.
		if (game != null && game.getGameAnalytics() != null && game.getGameAnalytics().getState() != null && getLobby().getModels().getCurrentGameModel().getSlotInfo() != null) {
			final GameSessionTracker tracker = this.game.getGameAnalytics().getState();
			final ProductDetails info = getLobby().getModels().getCurrentGameModel().getSlotInfo();

			if (reason.equals("BONUS_GAME")) {
				tracker.bonusActive = true;
			}

			// LOADING advances the launch only from LAUNCH_STARTED, so a repeated LOADING has no
			// effect.
			if (reason.equals("LOADING") && tracker.getLaunchState() == LaunchState.LAUNCH_STARTED) {
				tracker.setLaunchState(LaunchState.LAUNCH_LOADING_STARTED);
				LogFacade.info("APP_FLOW: Start resource loading");
			}

			if (reason.equals("CLOSED")) {
				// The score is totalWin / totalStake, or 0 when nothing was staked, so there is no
				// division by zero.
				getContext().getEventTracker().track(TrackingEvent.Events.gameSessionFinished((int) getLobby().getUserProfile().getFunMoney(), info.payload.getDefaultValue(), info.payload.getName(), info.payload.getName() + "__" + info.payload.getDefaultValue(), tracker.totalStake, tracker.totalWin, tracker.lastClosedDuration, tracker.getStatistics(), false));
				getLobby().getModels().getRateAppModel().onScoreChanged(tracker.totalStake > 0 ? tracker.totalWin/tracker.totalStake : 0.);
				// On CLOSED during 100% loading the game is told to quit. In EXIT_TRIGGERED the
				// state pops and returns, skipping the checks below. A LAUNCHED game gets an
				// unforced close.
				if (tracker.getLaunchState() == LaunchState.LAUNCH_LOADING_100_PERCENT) {
					LogFacade.info("APP_FLOW: MULTIPLE_LOGINS or other during load. Exit and go back to Lobby");
					openUpgradeAccountReminder();
				} else if (tracker.getLaunchState() == LaunchState.EXIT_TRIGGERED) {
					popGameState();
					return;
				} else if (tracker.getLaunchState() == LaunchState.LAUNCHED) {
					closeGame(null, false);
				}
			}

			if (reason.equals("READY")) {
				// A READY after a lost connection notifies listeners' onPause and stops the
				// reconnect loop.
				if (this.connectionLost) {
					if (featureFlags.isIngameTracking()) {
						if (game != null) {
							GameInfo game1 = game.getSlotInfo().payload;
							this.getContext().getEventTracker().track(TrackingEvent.Events.gameSession("Connection reestablished", game1.getDefaultValue(), game1.getName(), game1.getName() + "__" + game1.getDefaultValue()));
						}
					}
					getAnalytics();
					getModel();
				}
				// READY clears the lost connection and bonus flags and then runs the credit check.
				connectionLost = false;
				tracker.bonusActive = false;
				provide();
			}

			if (reason.equals("GAMBLE_MOVEOUT")) {
				// Clearing the stake lets provide() run its check again.
				tracker.stakeAmount = 0.0;
			}

			if (reason.equals("SPINNING")) {
				synchronized (stateLock) {
					levelUpPending = false;
				}
			}

			// Recomputed for every reason: true only for the four gamble states, so any other
			// state clears it.
			tracker.gambleEnabled = reason.equals("GAMBLE") || reason.equals("DECIDE_GAMBLE") || reason.equals("GAMBLE_WIN") || reason.equals("GAMBLE_MAX_WIN_REACHED");

			// Unlike the other reasons, this one is compared case-insensitively.
			if (reason.equalsIgnoreCase("GAMBLE_MOVEIN") && featureFlags.isIngameTracking()) {
				if (game != null) {
					GameInfo game1 = game.getSlotInfo().payload;
					getContext().getEventTracker().track(TrackingEvent.Events.gamblingStarted(game1.getDefaultValue(), game1.getName(), game1.getName() + "__" + game1.getDefaultValue()));
				}
			}
		}
	}

	/**
	 * stateLock guards levelUpPending; analyticsLock serializes closeGame.
	 */
	private final Object stateLock = new Object();
	private final Object analyticsLock = new Object();
    private final ValueObservable<GameEvent> eventBus2;

    /**
     * Shows the out-of-credits state when the last stake cannot cover the next bet. The bet is
     * tracker.bet, or the profile default when tracker.bet is -1 or less. For example, with bet
     * -1, a default of 100 and lastStake 40, it goes on to the bonus query; with lastStake 100 it
     * returns. It also returns for non-slot games, during a bonus, with a pending stake above 0 or
     * with a negative lastStake.
     */
    private void provide() {
		GameSessionTracker tracker = game == null ? null : game.getGameAnalytics().getState();
		UserProfile profile = getLobby().getUserProfile();
		if (!slotsGame || tracker == null || profile == null || tracker.bonusActive) return;
		Integer defaultBetValue = getLobby().getUserProfile().getDefaultBetValue();
		Double bet = tracker.bet > -1 ? tracker.bet : defaultBetValue;
		if (tracker.stakeAmount > 0 || tracker.lastStake < 0 || tracker.lastStake >= bet) return;
		// Only one check may be pending; later calls return until the flag is reset.
		synchronized (stateLock) {
			if (levelUpPending) return;
			levelUpPending = true;
		}
		// The bonus query runs on a secondary executor, off the calling thread.
		ExecutorHelper.executeOnSecondary(new Runnable() {
			@Override
			public void run() {
				getContext().getNrgsClient().getClaimableBonusValues(CampaignMessage.CampaignType.LevelUp, new ResponseStatusListener() {
					@Override
					public void onResult(ResponseStatus result) {
						// The popup is needed only if the level-up bonus state is not showing and
						// an OK bonus response lists no claimable bonuses; a non-OK response
						// leaves only the first condition. When shown, the flag stays set, so no
						// new check runs until SPINNING or the next entry.
						boolean pending = !getStateMachine().isStateActive(LobbyNavigator.StateKeys.LEVEL_UP_BONUS);
						if (result.getStatusCode() == HttpURLConnection.HTTP_OK && result instanceof BonusesResponse) {
							pending &= ((BonusesResponse) result).bonuses.size() == 0;
						}
						synchronized (stateLock) {
							levelUpPending = pending;
						}
						if (pending) {
							getStateMachine().pushState(LobbyNavigator.StateKeys.OUT_OF_CREDITS, null);
							levelUpPending = true;
						}
					}
				}, null);
			}
		});
	}

	/**
	 * Interrupts the reconnect loop, waits up to one second for it to stop, then nulls the field
	 * so getTracker can start a new loop.
	 */
	private void getModel() {
		if (reconnectScheduler != null) {
			reconnectScheduler.shutdownNow();
			try {
				reconnectScheduler.awaitTermination(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			reconnectScheduler = null;
		}
	}

	/**
	 * Called by the game to invoke the help system
	 */
	public void showHelp() {
		// Requires the current game model to hold a game, whose name selects the help page.
		GameActions.showHelp(getLobby().getModels().getCurrentGameModel().getGame().getName(), (unnamed.AppMvcController) getContext());
	}

	/**
	 * Enables or disables the close game button of the user bar
	 */
	@Override
	public void setFullscreen(boolean visible) {
		this.userBarView.setCloseGameEnabled(visible);
	}

	@Override
	public void showError(String event, String params) {
		if (game == null || game.getGameAnalytics() == null || game.getGameAnalytics().getState() == null || getLobby().getModels().getCurrentGameModel().getSlotInfo() == null)
			return;

		ProductDetails gameInfo = getLobby().getModels().getCurrentGameModel().getSlotInfo();
		GameSessionTracker gameState = game.getGameAnalytics().getState();
			// The client and server version strings are stored in the slot info's url and name
			// fields.
			if (event.equals("CLIENTVERSION")) {
				gameInfo.url = params;
			} else if (event.equals("SERVERVERSION")) {
				gameInfo.name = params;
			} else if (event.equals("INCREASEWIN")) {
				gameState.stakeAmount = 0.0;
			} else if (event.equals("UNCOLLECTED_WIN")) {
				// An unparsable value gives -1; since provide() only blocks on a stake above 0, -1
				// does not stop the credit check.
				Double parsed = GameSessionTracker.parseDouble(params);
				gameState.stakeAmount = parsed != null ? parsed : -1;
			} else if (event.equals("FREE_BETS")) {
				// Any FREE_BETS value other than "0" marks a bonus as active, which stops
				// provide() from acting.
				gameState.bonusActive = !params.equals("0");
			} else if (event.equals("GAMEGUICREATED")) {
				// Acts only after LOADING has started. The launch passes through LAUNCH_FINISHED
				// to LAUNCHED; the loading screen is hidden and progress reset to 0 before
				// onGameLoaded runs.
				if (gameState.getLaunchState() == LaunchState.LAUNCH_LOADING_STARTED) {
					gameState.setLaunchState(LaunchState.LAUNCH_FINISHED);
					setMuted(false);
					gameState.setLaunchState(LaunchState.LAUNCHED);
					onGameLoaded();
				}
			} else if (event.equals("JSERROR")) {
				// A script error forces a close with the load error; setting enabled makes
				// closeGame take the delayed pop.
				gameInfo.enabled = true;
				closeGame(getString("loc_error_game_load") + ClassNameAbbreviator.abbreviate(getClass(), " #"), true);
			} else if (event.equals("PAID")) {
				// Any non-empty PAID parameter clears the stake.
				if (!params.isEmpty()) {
					gameState.stakeAmount = 0.0;
				}
			} else if (event.equals("BET")) {
				// longValue truncates the bet, so 12.9 is emitted as 12; unparsable amounts emit
				// nothing.
				Double amount = GameSessionTracker.parseDouble(params);
				if (amount != null) {
					eventBus2.emit(new UpdatedBetEvent(amount.longValue()));
				}
			}
	}

	@Override
	public boolean isConnected() {
		// Returns the user's sound setting.
		return settings.getSound();
	}

	@Override
	public void onGameReady() {
		// Forced, so it closes whatever the current launch state is.
		closeGame(null, true);
	}

	/**
	 * Pops this state and goes back to the lobby.
	 */
	private void popGameState() {
		// Reached from the delayed close and from the CLOSED state. Each call resets the game's
		// audio; the listener onStop and the pop happen only while this state is still in the
		// state machine, so a later call does nothing more.
		LogFacade.info("GAME: popGameState called from " + Thread.currentThread().getName());

        if (game != null) {
            game.resetAudioSettings(settings.getSound());
        }

		if (getStateMachine().containsState(this)) {
			getPrepareLobbyTask();
			Object params = getLobby().getModels().getCurrentGameModel().getTransitionParams();
			getStateMachine().popStateToCategory(-1001, 1212, params);
		}
	}

	/**
	 * Bet limits and the default bet are applied only to games that are neither HighRoller nor in
	 * active free spins. The free-spin award task runs in every case.
	 */
	public void onGameLoaded() {
		UserProfile profile = getLobby().getUserProfile();
		GameInfo game1 = getLobby().getModels().getCurrentGameModel().getGame();
		final boolean highRoller = game1 != null && game1.hasTag(GameInfo.GameTag.HighRoller);
		final boolean autotimer = game1 != null && getLobby().getModels().getFreespinsModel().isActive(game1.getDefaultValue());
		if (game != null) {
			game.onGameLaunchFinished();
			if (game1 != null && !highRoller && !autotimer) {
				game.applyGameEconomyOverrideBets(profile.getMinBetValue(), profile.getMaxBetValue(), game1.getPickCount());
				game.updateBets(profile.getDefaultBetValue(), null);
			}
		}
		AdvantageHelper.createFreeSpinAwardTask(getContext().getNrgsClient(), profile, resultHandler, featureFlags, getContext().getBonusHandler()).execute();
	}

	// ==============================================================================================
	// Data view stuff
	// ==============================================================================================

	private boolean getData() {
		// Decides whether the loading screen is used: the kind must exist with variant v1, and
		// either have non-empty rules or not be testOnly. For example, v1 with testOnly and no
		// rules gives false, and v1 without testOnly gives true.
		ConfigProvider.ConfigEntry variant = getLobby().getModels().getCurrentGameModel().getSlotInfo().kind;
		boolean enabled = variant != null ? !variant.testOnly : false;
		if (variant != null) {
			// Non-empty rules enable it regardless of the test flag; the v1 variant is required
			enabled = ((variant.hasRules() && variant.rules != null && !variant.rules.isEmpty()) || enabled) & ConfigProvider.Variant.v1.equals(variant.variant);
		}
		return enabled;
	}

	/**
	 * Shows or hides the loading screen
	 */
	@Override
    public void setMuted(boolean mode) {
        // The screen shows only when asked for and allowed by getData; hiding it also resets the
        // progress to 0.
        getViewState().getView().putOption(PROPERTY_LOADING_SCREEN, Boolean.valueOf(mode && getData()));
        if (!mode) setVolume(0.0F);
	}


	private void setExitingScreen(boolean mode) {
		getViewState().getView().putOption(PROPERTY_EXITING_SCREEN, Boolean.valueOf(mode));
	}

	/**
	 * Sets the loading progress
	 *
	 * @param value the progress from 0 to 1
	 */
	@Override
	public void setVolume(final float value) {
		// Converts a 0 to 1 fraction to a truncated percentage, so 0.456 becomes 45.
		getViewState().getView().putOption(PROPERTY_LOADING_PROGRESS, Integer.valueOf((int) (value * 100.0F)));
	}

	@Override
	public void collectDependencies(DataModel model, Set<String> set) {
		// The set holds the names of the changed properties; only sound, max bet and min bet are
		// handled.
		if (model instanceof UserSettingsModel) {
			UserSettingsModel settingsModel = ((UserSettingsModel) model);
			if (set.contains("settingsSound") && game != null) {
				this.game.enableAudio(settingsModel.getSound());
			}
		} else if (model instanceof UserProfile) {
			UserProfile profile = (UserProfile) model;
			if (set.contains("maxBetValue") && game != null) {
				GameInfo race = getLobby().getModels().getCurrentGameModel().getGame();
				// A max bet change passes the current game's pick count, or null when there is no
				// current game.
				game.applyGameEconomyOverrideBets(null, profile.getMaxBetValue(), race != null ? Integer.valueOf(race.getPickCount()) : null);
			}
			if (set.contains("minBetValue")) {
				Integer min = profile.getMinBetValue();
				if (game != null && min != null) {
					// A min bet change is applied only when both a game and a value exist.
					game.setMinBet(min);
					game.applyGameEconomyOverrideBets(min, null, null);
				}
			}
		}
	}

	public SlotGameBase getGame() {
		return game;
	}

    /**
     * Left empty: purchase errors and cancels change nothing in this state, and only onSuccess
     * acts.
     */
    @Override
    public void onError(String id, ErrorStatus reason) {

    }

    @Override
    public void onCancel(String id) {

    }
}
