/*
 * Bridges a slot game client to the host app. startGame sends the launch parameters as one query
 * string; the game then reports changes through onPropertyChanged, which logs each one, hands it
 * to the analytics tracker and acts on it through a GameClientListener, while play and stop track
 * sounds by id. Leaving takes two steps: getClosableState stops autoplay and asks for a collect,
 * and later GAME_MODE changes run the close or the continue runnable once the mode shows whether
 * leaving is allowed. A panic timer armed at launch force-ends the game unless
 * onGameLaunchFinished cancels it first. tellGameToQuit makes up to five exit attempts two seconds
 * apart, then ends the game state.
 */
package unnamed;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

public abstract class SlotGameBase extends GameBridge implements BackgroundTask {
	protected ProductDetails _slotInfo;
	protected TaskScheduler _scheduler;
	protected GameAnalytics _gameAnalytics;
	private Cancelable _gameQuittingCancelable;
	protected GameClientListener _game2StateCallback;
	protected AbstractGameBridge _emApiHandler;
	public static final String JSERROR = "JSERROR";
	/**
	 * Panic timeout in milliseconds when _emApiHandler is set; SDK_GAME_TIMEOUT applies otherwise.
	 */
	private static final int EMAPI_GAME_TIMEOUT = 45000;
	public static final int SDK_GAME_TIMEOUT = 60000;
	/**
	 * tellGameToQuit makes at most GAME_CLOSE_TRY_MAX_NUM exit attempts, spaced
	 * GAME_CLOSE_TRY_INTERVAL milliseconds apart, before it calls endGameState.
	 */
	private final static int GAME_CLOSE_TRY_INTERVAL = 2000;
	private final static int GAME_CLOSE_TRY_MAX_NUM = 5;
	private Boolean isInitialized = false;
	protected Boolean _gameAudioActive = false;

	private boolean _gameStarted = false;

	/**
	 * Holds the previous GAME_MODE value, so a PAYIN that comes right after READY still opens the
	 * bet window.
	 */
	private String _lastMode;
	private boolean _isSuperOrBonusGame;
	/**
	 * True only while the mode is READY, or PAYIN right after READY. Bet requests that arrive at
	 * other times are parked in the two fields below and applied on the next READY.
	 */
	private boolean _canUpdateBets;
	private Boolean _newBetToMaxBet;
	private Integer _newBetValue;

	/**
	 * Handle of the armed panic timer; null means no timer is armed. Every access goes through
	 * _panicModeSyncObject, so start, cancel and the firing callback cannot interleave.
	 */
	private Cancelable _panicModeCancellable;
	/**
	 * Set when onAppPause cancels a live timer, so that onAppResume re-arms it.
	 */
	private boolean _panicModeRestartOnResume = false;
	private final Object _panicModeSyncObject = new Object();
	/**
	 * Counts exit attempts. onStateLeave sets it to Integer.MAX_VALUE, which keeps a pending retry
	 * runnable from acting.
	 */
	private int _gameCloseTryCount;
	/**
	 * Makes mayCloseGame return true. TOOLITTLEMONEY and RanOutOfCredits set it;
	 * SuccessfulPurchase clears it.
	 */
	private boolean _forceGameCloseEnabled;
	/**
	 * Records that autoplay was on when the game was paused, so resumeAutoPlay can restart it. A
	 * SPINNING mode clears it.
	 */
	private boolean _isAutoplayPaused;
	protected EventScheduler _soundPlayer;
	/**
	 * soundsLoaded is keyed by url and soundsRunning by the caller's id; the same TimedEvent can
	 * appear in both.
	 */
	protected Hashtable<String, TimedEvent> soundsLoaded;
	private Hashtable<String, TimedEvent> soundsRunning;

	public enum StateEvent {
		SuccessfulPurchase,
		ClosedShop,
		RanOutOfCredits
	}

	public SlotGameBase(final TaskScheduler scheduler, GameClientListener callback, final ScriptExecutor executor, final ProductDetails slotInfo, AbstractGameBridge emApiHandler) {
		super(executor);

		this._game2StateCallback = callback;
		this._slotInfo = slotInfo;
		this._scheduler = scheduler;
		_emApiHandler = emApiHandler;

		_gameAnalytics = new GameAnalytics(false);
	}

	@Override
	public GameAnalytics getGameAnalytics() {
		return _gameAnalytics;
	}

	private Runnable _continueGameRunnable;
	private Runnable _closeGameRunnable;
	private boolean _evaluatingGameLeave;

	/**
	 * Starts the leave handshake. In READY, PAYIN or CLOSED the close runnable runs at once. In
	 * any other state autoplay stops and a collect is requested: at once, or after the spin ends
	 * if a spin is running. The runnables are kept for evaluateGameClosing. If the close runnable
	 * is null in the first branch, _evaluatingGameLeave stays true, and mayCloseGame keeps
	 * returning false.
	 */
	public void getClosableState(Runnable continueRunnable, Runnable closeRunnable) {
		_evaluatingGameLeave = true;
		_continueGameRunnable = continueRunnable;
		_closeGameRunnable = closeRunnable;

		final GameSessionTracker tracker = _gameAnalytics.getTracker();

		if (tracker.matchesStateName("READY") || tracker.matchesStateName("PAYIN")
				|| tracker.matchesStateName("CLOSED")) {

			if (_closeGameRunnable != null) {
				_evaluatingGameLeave = false;
				_closeGameRunnable.run();
			}
		} else {

			stopAutoplay();

			_waitingToCollect = true;

			if (!tracker.matchesStateName("SPINNING")) {
				// If this test passes, we just call this snippet immediately, else we wait for
				// the current spin to finish to call it
				collectAndWaitForClosingState();
			}
		}
	}

	private boolean _waitingToCollect;
	private boolean _waitingToClose;

	/**
	 * Collects at most once per request: the flag is cleared first, so a later WINS or READY
	 * cannot collect twice. Setting _waitingToClose arms evaluateGameClosing for the next READY,
	 * SUPER_GAME or BONUS_GAME mode.
	 */
	public void collectAndWaitForClosingState() {
		if (_waitingToCollect) {
			_waitingToCollect = false;

			collect();
			_waitingToClose = true;
		}
	}

	private long _closingTime;

	/**
	 * Runs once per armed close, because it clears _waitingToClose first. It picks the close or
	 * the continue runnable from isPossibleToLeave on the tracker's current state. It always
	 * clears _evaluatingGameLeave, which lets mayCloseGame report true again.
	 */
	private void evaluateGameClosing(final GameSessionTracker tracker) {
		_evaluatingGameLeave = false;

		if (_waitingToClose) {
			_waitingToClose = false;

			if (isPossibleToLeave(tracker)) {
				if (_closeGameRunnable != null) {
					_closeGameRunnable.run();
				}
			} else {
				if (_continueGameRunnable != null) {
					_continueGameRunnable.run();
				}
			}
		}
	}

	/**
	 * Win display, every gamble phase and bonus or super games block leaving; any other state
	 * name, known or not, allows it.
	 */
	public boolean isPossibleToLeave(final GameSessionTracker tracker) {
		return !tracker.matchesStateName("WINS")
				&& !tracker.matchesStateName("DECIDE_GAMBLE")
				&& !tracker.matchesStateName("GAMBLE")
				&& !tracker.matchesStateName("GAMBLE_MOVEIN")
				&& !tracker.matchesStateName("GAMBLE_WIN")
				&& !tracker.matchesStateName("GAMBLE_MAX_WIN_REACHED")
				&& !tracker.matchesStateName("BONUS_GAME")
				&& !tracker.matchesStateName("SUPER_GAME");
	}

	/**
	 * Returns true before the game has started or while the launch state is unknown. After that,
	 * LOADING, a bonus or super game, or a pending leave check blocks closing, unless
	 * _forceGameCloseEnabled overrides them.
	 */
	public boolean mayCloseGame() {
		final GameSessionTracker tracker = _gameAnalytics.getTracker();
		boolean retVal = true;

		if(_gameStarted && tracker.getLaunchState() != LaunchState.LAUNCH_UNKNOWN) {
			retVal = !tracker.matchesStateName("LOADING") && !_isSuperOrBonusGame && !_evaluatingGameLeave;
			if (_forceGameCloseEnabled) {
				retVal = true;
			}
		}

		return retVal;
	}

	public void enableAudio(boolean enabled) {
		enableSound(enabled);
		enableMusic(enabled);
	}

	public void setMute(boolean mute) {
		if (_soundPlayer != null) {
			_soundPlayer.setPaused(!mute);
		}
	}

	@Override
	public void run() {
		// Until _gameStarted turns true, each run resets sound state. The flag then takes the
		// listener's isMuted result.
		if (!_gameStarted) {
			reset();

			_gameStarted = _game2StateCallback.isMuted();
		}
	}

	private void augmentGameParameters(final Hashtable<String, String> gameArgs) {
		// Adds the game's storage directory as gamelaunchdir before the platform hook adds its own
		// keys.
		final String gameDir = getGameStorageLocation(_slotInfo.payload.getName(), _slotInfo.description);
		gameArgs.put("gamelaunchdir", gameDir);
		augmentPlatformGameParameters(gameArgs);
	}

	protected boolean isUserBarHidden() {
		if(_slotInfo == null || _slotInfo.kind == null)
			return false;

		return ConfigProvider.Visibility.Hidden.equals(_slotInfo.kind.visibility);
	}

	public AbstractGameBridge getEmApiHandler() {
		return _emApiHandler;
	}

	public boolean startGame() {
		// gameArgs and _slotInfo.parameters are the same table, so the augmented keys appear in
		// the loop below.
		final Hashtable<String, String> gameArgs = _slotInfo.parameters;
		augmentGameParameters(_slotInfo.parameters);

		final StringBuilder gameParams = new StringBuilder();
		// Each entry becomes key=value& in Hashtable iteration order, which is unspecified. For
		// example {a=1} gives "a=1&", trailing ampersand included.
		for (final String key : gameArgs.keySet()) {
			gameParams.append(key);
			gameParams.append("=");
			gameParams.append(gameArgs.get(key));
			gameParams.append("&");
		}

		LogFacade.info("GameParams::" + gameParams.toString());

		execGameClient("setProperty", "start", gameParams.toString());

		initializeSoundPlayer(_game2StateCallback.isConnected());

		// Resets the retry counter, so tellGameToQuit on this launch starts again at the
		// EXIT_TRIGGERED step.
		_gameCloseTryCount = 0;

		init();

		return true;
	}

	protected abstract void initializeSoundPlayer(boolean connected);

	/**
	 * Each running sound is rescheduled with zero fade before the running table is replaced. The
	 * replacement happens under the instance lock that play and stop also use.
	 */
	public void reset() {
		isInitialized = false;
		soundsLoaded = new Hashtable<>();
		if (soundsRunning != null && soundsRunning.size() > 0) {
			Enumeration<String> e = soundsRunning.keys();
			while (e.hasMoreElements()) {
				String key = e.nextElement();
				TimedEvent mediaPlayer = soundsRunning.get(key);
				LogFacade.info("force stop::" + mediaPlayer.toString());
				this._soundPlayer.rescheduleEvent(mediaPlayer, 0);
			}
		}
		synchronized (this) {
			this.soundsRunning = new Hashtable<>();
		}
	}

	/**
	 * Fades the sound out over fadeTime. Removing by value drops one entry that holds this player.
	 */
	public void stop(String id, int fadeTime) {
		String key = String.valueOf(id);
		TimedEvent mediaPlayer = soundsRunning.get(key);
		if (mediaPlayer != null && _soundPlayer != null) {
			_soundPlayer.rescheduleEvent(mediaPlayer, fadeTime);
			synchronized (this) {
				soundsRunning.values().remove(mediaPlayer);
			}
		}
	}

	/**
	 * Only a url already placed in soundsLoaded can play; an unknown url, or no sound player, does
	 * nothing. Looped sounds go through addEvent. One-shot sounds get a completion action that
	 * removes them from the running table.
	 */
	public void play(String id, String url, double position, double endPosition, double fadeTime, boolean loop, double volume, int numLoops) {
		TimedEvent mediaPlayer = soundsLoaded.get(url);
		if (mediaPlayer != null && _soundPlayer != null) {
			synchronized (this) {
				soundsRunning.put(String.valueOf(id), mediaPlayer);
			}
			if (loop) {
				_soundPlayer.addEvent(mediaPlayer, position, endPosition, fadeTime, numLoops, volume);
			} else {
				_soundPlayer.scheduleAction(mediaPlayer, new Runnable() {
					@Override
					public void run() {
						synchronized (SlotGameBase.this) {
							soundsRunning.values().remove(mediaPlayer);
						}
					}
				}, position, endPosition, numLoops, volume);
			}
		}
	}

	public void setVolume(String id, int fadeTime) {
		TimedEvent mediaPlayer = soundsRunning.get(id);
		if (mediaPlayer != null) {
			// Takes the absolute value, so a negative fadeTime acts like the positive one.
			_soundPlayer.cancelEvent(mediaPlayer, Math.abs(fadeTime));
		}
	}

	public abstract void setupSounds(String basePath, String manifestContent, String soundAliasDefinition, String libraryLocation);

	public void recheckAudioEngine() {

	}

	/**
	 * Sends script errors through the normal property path under JSERROR. No branch matches that
	 * key, so it ends up in showError.
	 */
	public void handleError(String params) {
		onPropertyChanged(SlotGameBase.JSERROR, params);
	}

	/**
	 * Runs once per reset. Pre-cached properties are applied only when the game kind is not
	 * auto-start.
	 */
	protected void init() {
		if (!isInitialized) {
			isInitialized = true;

			if (!_slotInfo.kind.autoStart) {
				applyPreCachedProperties();
			}
		}
	}

	/**
	 * Measures the time from the "!LEAVE_GAME" key to GAME_MODE CLOSED and logs it. If no leave
	 * message came first, _closingTime is 0 and the log shows milliseconds since the epoch.
	 */
	private void applyCustomMeasurements(String key, String value) {
		if(String.format("!%s", "LEAVE_GAME").equals(key)) {
			// when a leave-game message is received we store the current time
			_closingTime = System.currentTimeMillis();
		} else {
			if("GAME_MODE".equals(key) && "CLOSED".equals(value)) {
				// when the game mode is set to closed, we relay the time elapsed between msgs
				long mills = System.currentTimeMillis() - _closingTime;
				String msg = String.format("[GCC - applyCustomMeasurements] closing time %s milliseconds", String.valueOf(mills));
				LogFacade.info(msg);
			}
		}
	}

	/**
	 * Returns a Double, or 0 for null or unparsable text. For example "12.5" gives 12.5 and "abc"
	 * gives 0.
	 */
	private Number parseNumericValue(String value) {
		Number res = 0;

		if(value != null) {
			try {
				res = Double.valueOf(value);
			}
			catch(NumberFormatException exp) {}
		}

		return res;
	}

	/**
	 * Handles every game message. Each one is logged, timed and passed to the tracker before its
	 * key-specific branch runs, and the fullscreen state is refreshed afterwards. Unknown keys go
	 * to showError.
	 */
	public final void onPropertyChanged(final String key, final String value) {
		// svalue holds the key, blank if null; skey is the log line. The " : " separator appears
		// only when both key and value are non-empty, e.g. "[GCC - onPropertyChanged] BALANCE :
		// 100".
		final String svalue = (key == null) ? "" : key;
		final String skey = String.format(Locale.US, "[GCC - onPropertyChanged] %s%s%s",
				(key == null || key.isEmpty()) ? "" : svalue,
						((key == null || key.isEmpty()) || (value == null || value.isEmpty())) ? "" : " : ",
								(value == null || value.isEmpty()) ? "" : value);
		LogFacade.info(skey);
		applyCustomMeasurements(key, value);

		final GameSessionTracker tracker = _gameAnalytics.getTracker();


		tracker.onPropertyChanged(key, value);

		if ("GAME_MODE".equals(key)) {
			if("SPINNING".equals(value)) {
				_isAutoplayPaused = false;
			}

			if ("SUPER_GAME".equals(value) || "BONUS_GAME".equals(value)) {
				_isSuperOrBonusGame = true;

				// Tests _waitingToClose before setStateName runs below, so isPossibleToLeave sees
				// the tracker's previous state.
				if (_waitingToClose) {
					evaluateGameClosing(tracker);
				}
			}

            // A PAYIN that arrives while the tracker is in DECIDE_GAMBLE is neither recorded as
            // the new state nor passed to onKicked.
            boolean gambleKickedFromServer = tracker.matchesStateName("DECIDE_GAMBLE") && "PAYIN".equalsIgnoreCase(value);

			if (!gambleKickedFromServer) {
				tracker.setStateName(value);

                if(_game2StateCallback != null) {
                    _game2StateCallback.onKicked(value);
                }
			}

			// A spin that was running when the leave began ends in WINS, and that triggers the
			// deferred collect.
			if ("WINS".equals(value) && _waitingToCollect) {
				collectAndWaitForClosingState();
			}

			// Opens the bet window. Parked bet requests are applied, the bonus flag is cleared,
			// and any deferred collect or close check runs, collect first.
			if ("READY".equals(value) || ("PAYIN".equals(value) && "READY".equals(_lastMode))) {
				_canUpdateBets = true;
				_isSuperOrBonusGame = false;
				updateBets(_newBetValue, _newBetToMaxBet);

				if (_waitingToCollect) {
					collectAndWaitForClosingState();
				}

				if (_waitingToClose) {
					evaluateGameClosing(tracker);
				}
			} else {
				_canUpdateBets = false;
			}

			if ("CONNECTING".equals(value)) {
				recheckAudioEngine();
			}

			if (_lastMode == null || !_lastMode.equals(value))
				_lastMode = value;
		} else if ("ERROR_DESCRIPTION".equals(key)) {
			if (_game2StateCallback != null) {
				_game2StateCallback.showKickDialog(value);
			}
		} else if ("BALANCE".equals(key)) {
			if (_game2StateCallback != null && value != null) {
				// The tracker keeps the fractional value, while the listener gets it truncated.
				// For example "99.7" stores 99.7 and passes 99.
				final Number balance = parseNumericValue(value);
				_gameAnalytics.getTracker().lastStake = balance.doubleValue();
				_game2StateCallback.setBalance(balance.longValue());
			}
		} else if ("TOOLITTLEMONEY".equals(key)) {
			// Kicks the player when _minBet is 0, or larger than the reported amount. For example
			// _minBet 50 with "20" kicks. The force-close flag is set only when a listener exists.
			if (_minBet == 0 || (value != null && _minBet > parseNumericValue(value).intValue())) {
				if (_game2StateCallback != null) {
					_forceGameCloseEnabled = true;
					_game2StateCallback.showMessage("Kicked: Not enough money");
				}
			}
		} else if ("KICK_REASON".equals(key)) {
			if (_game2StateCallback != null) {
				_game2StateCallback.showMessage("Kicked from server, reason: " + value);
			}
		} else if ("OPENSHOP".equals(key)) {
			if (_game2StateCallback != null) {
				_game2StateCallback.restart();
			}
		} else if ("LOADING_PROGRESS".equals(key)) {
			if (_game2StateCallback != null) {
				// Divides by 100, so "50" gives 0.5; a null value gives 0.
				final float volume = (value != null) ? (parseNumericValue(value).floatValue() / 100) : 0f;
				_game2StateCallback.setVolume(volume);
			}
		} else if ("SOUND".equals(key)) {
			// "TRUE" sets the audio flag. setMute gets true only for "FALSE", so any other value
			// passes false.
			_gameAudioActive = "TRUE".equalsIgnoreCase(value);
			setMute("FALSE".equalsIgnoreCase(value));
		} else {
			if (_game2StateCallback != null) {
				_game2StateCallback.showError(key, value);
			}
		}

		if (_game2StateCallback != null) {
			_game2StateCallback.setFullscreen(mayCloseGame());
		}
	}

	public HashMap<String, String> getInfoData() {
		final HashMap<String, String> infoData = new HashMap<>();
		infoData.put("SDKVersion", _slotInfo.title);
		infoData.put("SDKClientVersion", _slotInfo.url);
		infoData.put("SDKServerVersion", _slotInfo.name);
		// getDefaultValue is converted with String.valueOf, which turns a null result into "null"
		// rather than throwing.
		infoData.put("gameID", String.valueOf(_slotInfo.payload.getDefaultValue()));
		infoData.put("gameClientName", _slotInfo.payload.getName());
		return infoData;
	}

	/**
	 * Clears the kicked flag and arms the panic timer; onGameLaunchFinished is expected to cancel
	 * it.
	 */
	public void onGameLaunchTriggered() {
		getGameAnalytics().getTracker().kickedFromServer = false;
		startPanicMode();
	}

	public void onGameLaunchFinished() {
		cancelPanicMode();
	}

	/**
	 * Autoplay resumes unless the payload is tagged HighRoller. SuccessfulPurchase refreshes the
	 * balance, closes the shop, records analytics and lifts forced closing. RanOutOfCredits forces
	 * closing. Both refresh fullscreen. refreshUser runs on every call, including a null event.
	 */
	public void onStateResume(final StateEvent event) {
		if(_slotInfo != null && _slotInfo.payload != null && !_slotInfo.payload.hasTag(GameInfo.GameTag.HighRoller))
			resumeAutoPlay();

		if(event != null) {
			switch (event) {
				case SuccessfulPurchase: {
					shopClosed(true);
					_gameAnalytics.recordEvent();
					_forceGameCloseEnabled = false;

					if(_game2StateCallback != null) {
						_game2StateCallback.setFullscreen(mayCloseGame());
					}
				}
				   break;
				case ClosedShop:
					shopClosed(false);
					break;
				case RanOutOfCredits: {
					_forceGameCloseEnabled = true;

					if(_game2StateCallback != null)
						_game2StateCallback.setFullscreen(mayCloseGame());
				}
				   break;
			}
		}

		refreshUser();
	}

	public void onStatePause() {
		pauseAutoplay();
	}

	/**
	 * Re-arms the panic timer only if onAppPause cancelled a live one. The mute state follows
	 * _gameAudioActive. Autoplay resumes only when fromEmApi is false.
	 */
	public void onAppResume(boolean fromEmApi) {
		if(_panicModeRestartOnResume) {
			_panicModeRestartOnResume = false;
			startPanicMode();
		}

		setMute(!_gameAudioActive);

		if(!fromEmApi)
			resumeAutoPlay();
	}

	/**
	 * Remembers whether a panic timer was live, so that onAppResume can re-arm it, then mutes and
	 * pauses autoplay.
	 */
	public void onAppPause() {
		if(_panicModeCancellable != null) {
			_panicModeRestartOnResume = true;
			cancelPanicMode();
		}

		setMute(true);

		pauseAutoplay();
	}

	private void resumeAutoPlay() {
		if(_isAutoplayPaused)
			startAutoplay();
	}

	/**
	 * Records that autoplay was on in the tracker so that resumeAutoPlay can restart it;
	 * stopAutoplay is called either way.
	 */
	private void pauseAutoplay() {
		if(_gameAnalytics.getTracker().autoPlay)
			_isAutoplayPaused = true;

		stopAutoplay();
	}

	/**
	 * Cancels the panic and quit timers, clears the launch state and sounds, and notifies the
	 * handler. It then drops the scheduler and listener references, so panic mode and quit retries
	 * cannot be scheduled again.
	 */
	public void onStateLeave() {
		cancelPanicMode();

		_gameAnalytics.getTracker().setLaunchState(null);

		reset();

		if (_emApiHandler != null)
			_emApiHandler.onStateLeave();

		if (_soundPlayer != null) {
			_soundPlayer.advance();
		}

		if (_gameQuittingCancelable != null) {
			_gameQuittingCancelable.cancel();
			_gameQuittingCancelable = null;
		}

		_scheduler = null;
		_game2StateCallback = null;
		_gameState2ViewCallback = null;

		// A retry runnable that still fires acts only for counts 1 to 5, so this value makes it do
		// nothing.
		_gameCloseTryCount = Integer.MAX_VALUE;
	}

	public void resetAudioSettings(boolean enableAudio) {
		_gameAudioActive = enableAudio;
		setMute(!enableAudio);
	}

	/**
	 * Applies a change only while _canUpdateBets; otherwise it parks the non-null arguments.
	 * Max-bet takes precedence: with both set, true applies max bet and false applies nothing.
	 * Parked values are cleared after any apply. A call with two nulls changes nothing.
	 */
	public void updateBets(final Integer newBetValue, final Boolean newBetToMaxBet) {
		final boolean newBetFound = newBetValue != null || newBetToMaxBet != null;

		if (_canUpdateBets && newBetFound) {
			if (newBetToMaxBet != null) {
				if (newBetToMaxBet) {
					setBetToMaxBet();
				}
			} else if (newBetValue != null) {
				setBet(newBetValue);
			}

			_newBetToMaxBet = null;
			_newBetValue = null;
		} else {
			if (newBetToMaxBet != null) {
				_newBetToMaxBet = newBetToMaxBet;
			}

			if (newBetValue != null) {
				_newBetValue = newBetValue;
			}
		}
	}

	/**
	 * A positive overrideGameMaxBet replaces the consolidated maximum only when both are non-null.
	 * For example (10, 500, 800) gives a max of 800, and (10, 500, 0) keeps 500. Disabled or
	 * high-roller games get no overrides; a null GameInfo counts as enabled and not high-roller.
	 */
	public void applyGameEconomyOverrideBets(final Integer minimumBet, Integer consolidatedMaximumBet, final Integer overrideGameMaxBet) {
		final GameInfo gameInfo = _slotInfo.getPayload();

		final boolean isEnabled = (gameInfo != null) ? gameInfo.isEnabled() : true;
		final boolean tagHighRoller = (gameInfo != null) ? gameInfo.hasTag(GameInfo.GameTag.HighRoller) : false;

		if(consolidatedMaximumBet != null && overrideGameMaxBet != null) {
			if(overrideGameMaxBet > 0)
				consolidatedMaximumBet = overrideGameMaxBet;
		}

		if (isEnabled && !tagHighRoller) {
			if (minimumBet != null) {
				overrideMinBet(minimumBet);
			}

			if (consolidatedMaximumBet != null) {
				overrideMaxBet(consolidatedMaximumBet);
			}
		}
	}

	/**
	 * tellGameToQuit schedules this two seconds after each attempt; it retries only for counts 1
	 * through 5.
	 */
	private final Runnable _continueGameRunnable_ = new Runnable() {
		@Override
		public void run() {
			if (_gameCloseTryCount > 0 && _gameCloseTryCount <= 5) {
				tellGameToQuit();
			}
		}
	};

	private void startPanicMode() {
		synchronized (this._panicModeSyncObject) {
			final Runnable fn = new Runnable() {
				@Override
				public void run() {
					forceEndGame();
				}
			};

			// 45000 ms with a handler, 60000 ms without.
			final int timeout = (_emApiHandler != null) ? EMAPI_GAME_TIMEOUT : SDK_GAME_TIMEOUT;
			_panicModeCancellable = _scheduler.schedule(null, fn, timeout);
		}
	}

	private void cancelPanicMode() {
		synchronized (_panicModeSyncObject) {
			if(_panicModeCancellable != null) {
				_panicModeCancellable.cancel();
				_panicModeCancellable = null;
			}
		}
	}

	/**
	 * Returns early if cancelPanicMode cleared the handle before this callback got the lock. With
	 * a handler, the handler closes the game; without one, onGameReady runs on a new thread.
	 */
	private void forceEndGame() {
		synchronized (_panicModeSyncObject) {
			if(_panicModeCancellable == null) return;

			if (_emApiHandler != null)
				_emApiHandler.closeGame();
			else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						_game2StateCallback.onGameReady();
					}
				}).start();
			}
		}
	}

	/**
	 * Runs the leave handshake with no continue action. Once leaving is allowed, a CLOSED game
	 * goes straight to endGameState and any other state calls leaveGame.
	 */
	private void exitProgram() {
		this.getClosableState(null, new Runnable() {
			@Override
			public void run() {
				final GameSessionTracker tracker = _gameAnalytics.getTracker();

				if (tracker.matchesStateName("CLOSED")) {
					endGameState();
				} else {
					leaveGame();
				}
			}
		});
	}

	/**
	 * The first call marks EXIT_TRIGGERED. Calls made at counts 0 to 4 try to exit and replace the
	 * pending retry. The sixth call, at count 5, ends the game state instead.
	 */
	public void tellGameToQuit() {
		if (_gameCloseTryCount == 0) {
			_gameAnalytics.getTracker().setLaunchState(LaunchState.EXIT_TRIGGERED);
		}

		if (_gameCloseTryCount++ < GAME_CLOSE_TRY_MAX_NUM) {
			exitProgram();

			if (_gameQuittingCancelable != null) {
				_gameQuittingCancelable.cancel();
			}

			_gameQuittingCancelable = _scheduler.schedule(null, _continueGameRunnable_, GAME_CLOSE_TRY_INTERVAL);
		} else {
			endGameState();
		}
	}

	private void endGameState()
	{
		// Calls onGameReady on a new thread, off the caller's thread.
		new Thread(new Runnable() {
			@Override
			public void run() { _game2StateCallback.onGameReady(); }
		}).start();
	}

	@Override
	protected boolean isInitialized() {
		// A null flag reads as not initialized instead of failing on unboxing.
		return (this.isInitialized != null) && this.isInitialized;
	}

	/**
	 * The balance refresh runs before closeShop only after a purchase; without a handler nothing
	 * happens.
	 */
	public void shopClosed(boolean purchase) {
		if (_emApiHandler != null) {
			if (purchase) {
				_emApiHandler.updateBalance();
			}
			_emApiHandler.closeShop();
		}
	}

	public ProductDetails getSlotInfo() {
		return _slotInfo;
	}

	protected void augmentPlatformGameParameters(Hashtable<String, String> gameArgs) {
	}

	public abstract String getGameStorageLocation(String name, String gameName);

	public abstract String getFileStorageLocation();

	public boolean backPressed() {
		return false;
	}
}
