/*
 * Prepares a game for launch and checks whether it may start. applySettings runs a submit request,
 * a boosters fetch and, when needed, a game-settings fetch as one parallel group. A bet-limits
 * response from that group sets the game's pick count. A game join and a free-spin parameter step
 * follow, and the caller then gets the start model's slot info. getSettings returns a task that
 * checks free spins, when supported, and then the user's fun-money balance before it completes.
 * GameSlotManager calls putGameSettings and putLaunchConfig while it builds games, storing
 * per-game data in the game list's filter options that launches later read.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class GameLaunchHandler implements ConfigProvider {
    AppMvcController context;
    private GameListComponent gameStore;
    private GameStatsUpdater statsUpdater;

    /**
     * Both the UserComponent and GameListComponent screens are read here, so they must be
     * registered with the screen provider before this handler is built. The user model fetched
     * here is the one the stats updater changes.
     */
    public GameLaunchHandler(AppMvcController controller) {
        context = controller;

        ScreenProvider screenProvider = context.getScreenProvider();

        final UserProfile userProfile = ((UserComponent) screenProvider.getScreen(
                UserComponent.COMPONENT_KEY)).getModelsProvider().getUserModel();
        this.gameStore = (GameListComponent) screenProvider.getScreen(GameListComponent.COMPONENT_KEY);
        this.statsUpdater = new GameStatsUpdater(context.getEventTracker(), userProfile, context.getStateMachine2());
    }

    public GameStatsUpdater getStatsUpdater() {
        return statsUpdater;
    }

    @Override
    public void applySettings(final GameInfo game, final AbortableEventListener callback) {

        final LobbyNavigator lobbyComponent = (LobbyNavigator) context.getScreenProvider().getScreen(LobbyNavigator.COMPONENT_KEY);
        UserComponent userComponent = (UserComponent) context.getScreenProvider()
                .getScreen(UserComponent.COMPONENT_KEY);
        // getDefaultValue serves as the game ID for the settings fetch and for every free-spins
        // check in this class.
        final int gameId = game.getDefaultValue();
        final GameStartModel startModel = gameStore.getFilterOptions();

        List<ChainableTask> twistAndBalanceRequests = new Vector<>();

        twistAndBalanceRequests.add(EurRequestFactory.newSubmitRequest(context.getNrgsClient(), userComponent.getModelsProvider()
                .getUserModel()));
        twistAndBalanceRequests.add(context.getAccountState().fetchBoosters((Lifecycle) null));

        // Settings are fetched only when a range covers the current time and its level is above
        // zero. Otherwise the pick count is reset at once, because no bet-limits response will
        // come back to set it.
        GameInfo.Range range = game.findRange(System.currentTimeMillis());
        if (range != null && range.level > 0) {
            twistAndBalanceRequests.add(GameActions.fetchGameSettings(gameId, context));
        } else {
            game.resetPickCount();
        }

        ValueCallback errorCallback = buildErrorHandler(game);
        ValueConsumer<Object[]> twistCallback = buildTwistCallback(game);

        // The steps run in the order written: the parallel group, then the game join, then the
        // parameter step. Group results go to the twist callback and group errors to the error
        // callback. Any failure in the chain reaches the error handler below.
        ResultTask
                .allOfWith(twistCallback, errorCallback, twistAndBalanceRequests.toArray(new ChainableTask[twistAndBalanceRequests.size()]))
                .then(GameActions.fetchGameJoin(game, context))
                .then(buildSettingsCallback(startModel, game, lobbyComponent))
                .setSuccessHandler(new ValueConsumer<Object>() {
                    @Override
                    public void accept(Object value) {
                        // The slot info is read only after the chain ends, so it already holds any
                        // free-spin overrides from the parameter step.
                        ProductDetails details = startModel.getSlotInfo();
                        callback.onComplete(0, details);
                    }
                })
                .setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object value, String reason) {
                        // Only an Integer error value becomes the error code. Any other value,
                        // including null, is reported as 0.
                        int errorCode = value instanceof Integer ? ((Integer) value).intValue() : 0;
                        callback.onError(0, errorCode, reason);
                    }
                }).start();
    }

    /**
     * The override changes the slot info's parameter table in place, so the launch sees it.
     * complete() is reached whether or not free spins are active, so the chain always moves on to
     * the success handler.
     */
    private VoidTask buildSettingsCallback(final GameStartModel startModel, final GameInfo game, final LobbyNavigator lobbyComponent) {
        return new VoidTask() {
            @Override
            public void process(Object unused) {
                Hashtable<String, String> params = startModel.getSlotInfo().parameters;
                if (lobbyComponent.isMuted().getFreespinsModel().isActive(game.getDefaultValue())) {
                    params.put("autopayin", "0");
                    params.put("autorebuy", "0");
                }
                complete();
            }
        };
    }

    /**
     * Only BetLimitsResponse errors are handled. They are logged with the reason, or with the
     * status code when the reason is null, and the pick count is reset. Other error values pass
     * through without effect here.
     */
    private ValueCallback buildErrorHandler(final GameInfo game) {
        return new ValueCallback() {
            @Override
            public void onValue(Object value, String reason) {
                if (value instanceof BetLimitsResponse) {
                    LogFacade.error(String.format(
                            "[GameLaunchDependencies] - GamesSettingsResponse failed with error: %s",
                            reason != null ? reason : String.valueOf(((BetLimitsResponse) value).getStatusCode())));
                    game.resetPickCount();
                }
            }
        };
    }

    /**
     * Every result is scanned, so if several bet-limits responses arrive, the last one decides.
     * For example, maxBet 250 sets the pick count to 250, and a null maxBet resets it. A null or
     * empty result array leaves the pick count unchanged.
     */
    private ValueConsumer<Object[]> buildTwistCallback(final GameInfo game) {
        return new ValueConsumer<Object[]>() {
            public void accept(Object[] value) {
                if (value != null && value.length > 0) {
                    for (Object data : value) {
                        if (data instanceof BetLimitsResponse) {
                            BetLimitsResponse response = (BetLimitsResponse) data;
                            if (response.maxBet != null) {
                                game.setPickCount(response.maxBet.intValue());
                            } else {
                                game.resetPickCount();
                            }
                        }
                    }
                }
            }
        };
    }

    @Override
    public VoidTask getSettings(final GameInfo game) {
        return new VoidTask() {
            @Override
            public void process(final Object unused) {
                final LobbyNavigator lobbyComponent = (LobbyNavigator) context.getScreenProvider().getScreen(
                        LobbyNavigator.COMPONENT_KEY);
                ChainableTask<Object, Boolean> settingsRequest;
                if (context.getUserSettings().isFreespinsSupported()) {
                    settingsRequest = FreeSpinsRequests
                            .requestFreeSpinsPrompt(context.getNrgsClient(), lobbyComponent.isMuted().getFreespinsModel(),
                                    game, context.getStateMachine2());
                } else {
                    settingsRequest = ResultTask.resolved(null);
                }
                settingsRequest.setSuccessHandler(new ValueConsumer<Boolean>() {
                    @Override
                    public void accept(Boolean gamePending) {
                        // Only an exact TRUE from the prompt leads to the free-spins model check
                        // for this game.
                        if (Boolean.TRUE.equals(gamePending)) {
                            FreespinsModel bonusGames = lobbyComponent.isMuted().getFreespinsModel();
                            if (bonusGames.isActive(game.getDefaultValue())) {
                                complete();
                            }
                        }

                        UserComponent userComponent = (UserComponent) context.getScreenProvider().getScreen(
                                UserComponent.COMPONENT_KEY);
                        long balance = userComponent.getModelsProvider().getUserModel().getFunMoney();
                        // The default minimum of 1 means a zero balance fails with "Not enough
                        // twists". High-roller games use the configured minimum instead.
                        long minimumBalance = 1;
                        if (game.hasTag(GameInfo.GameTag.HighRoller)) {
                            minimumBalance = context.getUserSettings().getHighRollerMinimumBalance();
                        }
                        CurrentGameModel tbr = lobbyComponent.isMuted().getCurrentGameModel();
                        // The start-without-twists flag drops the minimum to 0 and is cleared at
                        // once, so it covers a single check. For example, balance 0 with the flag
                        // set gives 0 >= 0 and completes.
                        if (tbr.getStartWithoutTwists()) {
                            minimumBalance = 0;
                            tbr.setStartWithoutTwists(false);
                        }
                        if (balance >= minimumBalance) {
                            complete();
                        } else {
                            onFailure(null, "Not enough twists");
                        }
                    }
                }).start();
            }
        };
    }

    /**
     * Stores a slot's "languageMapping" table under the game ID. buildGames in GameSlotManager
     * calls this for each slot that has one.
     */
    public void putGameSettings(int gameID, Hashtable value) {
        gameStore.getFilterOptions().putLanguageMapping(gameID, value);
    }

    /**
     * Stores the launch options that buildGames derives from a slot, keyed by game ID, in the same
     * filter options as the language mappings.
     */
    public void putLaunchConfig(int gameId, ConfigEntry extraParams) {
        gameStore.getFilterOptions().putExtraParameter(gameId, extraParams);
    }
}
