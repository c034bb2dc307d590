/*
 * Prepares a game's bet limits before launch as one VoidTask. When the game has a range at the
 * current time, the bet settings are fetched and maxBet becomes the game's pick count. Otherwise
 * the pick count is reset without any request. The finalizer set on either branch optionally
 * refreshes the slot game's bets and then completes the outer task, so callers wait on a single
 * task whichever branch runs.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;

public class GameLaunchDependencies {

    public static VoidTask createLaunchDependencies(final AppMvcController context, final GameInfo game, final UserModel playerProfile, final StateGameBase stateGame, final boolean applyBets) {
        return new VoidTask() {
            @Override
            public void process(Object previousResult) {

                final int gameId = game.getDefaultValue();
                long now = System.currentTimeMillis();

                // The request is made only when findRange finds a range for the captured time.
                ChainableTask<Object, BetLimitsResponse> betLimitsTask = game.findRange(now) != null ?
                        ResultTask.unwrap(GameActions.fetchGameSettings(gameId, context))
                                .setSuccessHandler(new ValueConsumer<BetLimitsResponse>() {
                                    @Override
                                    public void accept(BetLimitsResponse betLimitsResponse) {
                                        if (betLimitsResponse != null) {
                                            // A null maxBet clears any earlier limit instead of
                                            // keeping it.
                                            if (betLimitsResponse.maxBet != null)
                                                game.setPickCount(betLimitsResponse.maxBet);
                                            else
                                                game.resetPickCount();

                                            // When applyBets is set and a slot game is open, the
                                            // new pick count is applied as an override together
                                            // with the player's max bet.
                                            if (applyBets && stateGame != null) {
                                                SlotGameBase gameBase = stateGame.openConsentReminder();
                                                if (gameBase != null) {
                                                    gameBase.applyGameEconomyOverrideBets(null, playerProfile.getMaxBetValue(), game.getPickCount());
                                                }
                                            }
                                        }
                                    }
                                })
                                .setErrorHandler(new ValueCallback() {
                                    @Override
                                    public void onValue(Object error, String errorMessage) {
                                        // Only BetLimitsResponse errors are logged and reset the
                                        // pick count; any other error object leaves the count
                                        // unchanged. A missing message is replaced by the status
                                        // code as text, for example "500".
                                        if (error instanceof BetLimitsResponse) {
                                            if (errorMessage == null)
                                                errorMessage = String.valueOf(((BetLimitsResponse) error).getStatusCode());
                                            LogFacade.error(String.format("[GameLaunchDependencies] - GamesSettingsResponse failed with error: %s",
                                                    errorMessage));
                                            game.resetPickCount();
                                        }
                                    }
                                })
                        : new ResultTask<BetLimitsResponse>() {
                            // Without a range, the pick count is reset and the task succeeds with
                            // a null result.
                            @Override
                            public void process(Object previousResult) {
                                game.resetPickCount();
                                onSuccess((BetLimitsResponse) null);
                            }
                        };

                // Set on whichever branch was chosen. complete() is what finishes the outer
                // VoidTask, so removing it would leave callers waiting.
                betLimitsTask.setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        if (applyBets)
                            updateBets(stateGame);
                        complete();
                    }
                }).start();
            }
        };
    }

    /**
     * Does nothing when there is no state or the state returns no slot game.
     */
    public static void updateBets(StateGameBase stateGame){
        if(stateGame != null){
            SlotGameBase consoleGame = stateGame.openConsentReminder();
            if(consoleGame != null)
                consoleGame.updateBets(null, true);
        }
    }
}
