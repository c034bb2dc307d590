/*
 * Starts a game through a chain of asynchronous steps. It fetches the user id, tries to resume an
 * unfinished session, loads the game's settings and applies them. Each step is started from the
 * success handler of the step before it. Once the settings are applied, a runnable is posted to
 * the context input; it sends the session-started analytics event, fills in the launch parameters
 * and pushes the GAME state. Failures are reported through the AbortableEventListener. When the
 * user fetch or the settings load fails, a balance warning state is pushed first.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

import java.util.Hashtable;
import java.util.List;

public class GameStarter {

	public static void startGame(final ScreenContext context, final GameInfo game, final AbortableEventListener callback,
			final GameListComponent listComponent, final StateMachine stateMachine) {
		final ConfigProvider configProvider = listComponent.getFilterStore();
		final String gameTitle = game.getName();
		// Both values are recorded before any asynchronous step, so they stay set even if the
		// start later fails.
		listComponent.getScrollController().setLastPlayedGameId(game.getDefaultValue());
		listComponent.getScrollController().setLastPlayedGameName(game.getDefaultValue());

		final LobbyNavigator navigator = ((LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY));
		final LoginComponent login = ((LoginComponent) context.getScreenProvider().getComponent(LoginComponent.COMPONENT_KEY));

		(AccountLoginHelper.fetchUserId(login.getConnection(), login.getUserSession()))
		.setSuccessHandler(new ValueConsumer<Object>() {
			@Override
			public void accept(Object userDetails) {
				(GameListUseCases.resumeUnfinishedSession(login.getConnection(),
						navigator.isMuted().getGameModel(),
						navigator.isMuted().getAppStateModel(),
						((GameContext) navigator.getModel()).getStateMachine2(),
						game.getDefaultValue(),
						null))
				.setSuccessHandler(new ValueConsumer<Integer>() {
					@Override
					public void accept(Integer value) {
						// value is the resumed session's game id, and 0 means nothing was resumed.
						// Example: value 12 for game 15 reports an error, while 15 or 0 continues
						// to the settings.
						boolean targetGameIsDifferent = value.intValue() != game.getDefaultValue();
						boolean resumed = value.intValue() != 0;

						if (resumed && targetGameIsDifferent) {
							callback.onError(-1, 0, "There are unfinished sessions");
							return;
						}

						(configProvider.getSettings(game))
						.setSuccessHandler(createSessionCallback(context, game, callback, listComponent, stateMachine, configProvider,
								game.getDefaultValue(), gameTitle))
						.setErrorHandler(new ValueCallback() {
							@Override
							public void onValue(Object r, String reason) {
								// A failed settings load pushes a warning and then calls
								// onEvent(-1, null), not onError.
								showBalanceWarning(stateMachine, game);
								callback.onEvent(-1, null);
							}
						})
						.start();
					}
				})
				.setErrorHandler(new ValueCallback() {
					@Override
					public void onValue(Object r, String reason) {
						callback.onError(-1, 0, reason);
					}
				})
				.start();
			}
		})
		.setErrorHandler(new ValueCallback() {
			@Override
			public void onValue(Object r, String reason) {
				// A failed user fetch also pushes the balance warning before the error is
				// reported.
				showBalanceWarning(stateMachine, game);
				callback.onError(-1, 0, reason);
			}
		})
		.start();
	}

	private static ValueConsumer<Object> createSessionCallback(
			final ScreenContext context,
			final GameInfo game,
			final AbortableEventListener callback,
			final GameListComponent listComponent,
			final StateMachine stateMachine,
			final ConfigProvider configProvider,
			final int gameId,
			final String gameTitle) {
		return new ValueConsumer<Object>() {
			@Override
			public void accept(Object result) {
				// Settings are applied only after the settings load succeeded.
				configProvider.applySettings(game, new AbortableEventListener() {
					@Override
					public void onComplete(final int r, final Object data) {
						context.getInput().post(new Runnable() {
							@Override
							public void run() {
								// Data that is not ProductDetails does nothing, and the callback
								// is not called.
								if (data instanceof ProductDetails) {
									ProductDetails productDetails = (ProductDetails) data;
									productDetails.payload = game;
									final Hashtable<String, String> params = new Hashtable<String, String>();
									// The parameters are copied into a new table. The launch flags
									// are added to that copy, and the copy replaces
									// productDetails.parameters further down.
									params.putAll(productDetails.parameters);

									LobbyNavigator navigator = ((LobbyNavigator) context.getScreenProvider().getComponent(
											LobbyNavigator.COMPONENT_KEY));
									int currentLevelId = navigator.getTimeline().getLevel();

									ChallengesModel challengesModel = navigator.isMuted().getChallengesModel();
									// A game counts as a challenge game when an active challenge
									// lists its id.
									boolean isChallengeGame = challengesModel != null && challengesModel.getActiveChallenge() != null &&
											challengesModel.getActiveChallenge().allSupportedGameIds.contains(gameId);

									RaceModel racesModel = navigator.isMuted().getRaceModel();
									boolean isRaceGame = false;
									// A game counts as a race game when any active race lists its
									// id. The loop stops at the first match.
									if (racesModel != null && racesModel.getActiveRaces() != null) {
										List<Race> raceList = racesModel.getActiveRaces();
										if (!raceList.isEmpty()) {
											for (Race race : raceList) {
												if (race.gameIds.contains(gameId)) {
													isRaceGame = true;
													break;
												}
											}
										}
									}

									GameStartModel startModel = listComponent.getModels().getDetailsModel();
									// The label joins title and id, for example "Slots__42". The
									// challenge id is sent only for challenge games, and "-" is
									// sent otherwise. getTriggeredFrom() must be non-null here.
									listComponent.getAnalytics().sendEvent(
											TrackingEvent.Events.gameSessionStarted(currentLevelId, gameId, gameTitle, gameTitle + "__" + gameId,
													isChallengeGame, isChallengeGame ? String.valueOf(challengesModel.getActiveChallenge().challengeId)
															: "-", startModel.getTriggeredFrom().toString(), startModel.getBrokenSession(),
													isRaceGame));
									// Both values are reset after being sent, so the next start
									// does not report them again.
									startModel.setTriggeredFrom(null);
									startModel.setBrokenSession(false);

									listComponent.getDownloadDispatcher().getHandler().refresh2();

									// The big win flag is always sent as "1" or "0".
									// maxbetbuttonenabled is added only for FixedLines games.
									params.put("hasbigwinanimation", game.hasTag(GameInfo.GameTag.BigWinAnimation) ? "1" : "0");
									if (game.hasTag(GameInfo.GameTag.FixedLines)) {
										params.put("maxbetbuttonenabled", "1");
									}

									productDetails.parameters = params;
									// The current game is set before the GAME state is pushed.
									navigator.isMuted().getGameModel().setCurrentGame(game);
									stateMachine.pushState(LobbyNavigator.StateKeys.GAME, productDetails);

									// START_GAME is reported only after the GAME state is pushed.
									callback.onEvent(GameActions.Starts.START_GAME, null);
								}
							}
						});
					}

					@Override
					public void onError(int r, int type, String reason) {
						callback.onError(GameActions.Starts.START_GAME, type, reason);
					}
				});
			}
		};
	}

	private static void showBalanceWarning(StateMachine stateMachine, GameInfo game) {
		// HighRoller games get the high roller balance warning, and all other games get out of
		// credits.
		if (game.hasTag(GameInfo.GameTag.HighRoller)) {
			stateMachine.pushState(LobbyNavigator.StateKeys.HIGHROLLER_BALANCE_WARNING, null);
		} else {
			stateMachine.pushState(LobbyNavigator.StateKeys.OUT_OF_CREDITS, null);
		}
	}

}
