/*
 * Builds the asynchronous tasks and helpers used around a single game: bet limits, game start, the
 * game list, favourite lookup, the help popup and the download-size dialog. Each fetch method
 * returns a ResultTask whose process sends one client request and ends its ResponseStatus callback
 * in exactly one onSuccess or onFailure. A failure message is taken from the response first, then
 * from resolveCode on the context's primary resolver. showHelp sets the busy flag on the current
 * state before its request and clears it in its success handler.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.BusyComponentState;
import com.rennonex.app.mvc.states.StateMachine;
import java.net.HttpURLConnection;

import java.util.Hashtable;
import java.util.List;

public class GameActions {

    /**
     * Success needs both a BetLimitsResponse and HTTP 200. A BetLimitsResponse with another status
     * supplies its own message. Any other response type, or a null message, falls back to the
     * resolved status code, so a 404 with no message gives resolveCode(404).
     */
    public static ResultTask<BetLimitsResponse> fetchGameSettings(final int gameId, final AppMvcController context) {
        return new ResultTask<BetLimitsResponse>() {
            @Override
            public void process(Object previousResult) {
                NrgsClient nrgsClient = context.getNrgsClient();
                nrgsClient.getGamesSettings(gameId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus abs) {
                        final int statusCode = abs.getStatusCode();
                        String errorMessage = null;
                        if (abs instanceof BetLimitsResponse) {
                            BetLimitsResponse response = (BetLimitsResponse) abs;
                            if (statusCode == HttpURLConnection.HTTP_OK) {
                                onSuccess(response);
                                return;
                            } else {
                                errorMessage = response.getMessage();
                            }
                        }
                        if (errorMessage == null) {
                            errorMessage = context.getPrimaryRequests().resolveCode(statusCode, GameActions.class);
                        }
                        onFailure(abs, errorMessage);
                    }
                }, null);
            }
        };
    }

    /**
     * Resolves the language-specific game id and attaches per-game extra config when one exists. A
     * free-spin package id is sent only when a package exists for that id and is not consumed;
     * otherwise null is sent.
     */
    public static ResultTask<GameStartResponse> fetchGameJoin(final GameInfo game, final AppMvcController context) {
        return new ResultTask<GameStartResponse>() {
            @Override
            public void process(Object previousResult) {
                LobbyNavigator lobby = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
                final String language = lobby.getTimeline().getLanguageCode();
                // The id depends on the lobby language, so one GameInfo can start different ids.
                // Every later step, including setStartedGameId, uses this id and not the default
                // value.
                final int gameId = game.pickValue(language);
                final GameListComponent gameListComponent = (GameListComponent) context.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
                NrgsClient nrgsClient = context.getNrgsClient();
                final ConfigProvider.ConfigEntry config = gameListComponent.getFilterOptions().getExtraParameter(gameId);

                FreespinsModel.FreespinPackage pckg = lobby.isMuted().getFreespinsModel().getPackage(gameId);
                String id = pckg != null && !pckg.consumed ? String.valueOf(pckg.packageId) : null;

                // The game is always started with BalanceType.FUN. Config text and label are sent
                // together, and both are null when there is no extra parameter.
                nrgsClient.startGame(gameId, BalanceType.FUN, config != null ? config.text : null, config != null ? config.label : null, id, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus abs) {
                        String errorMessage = null;
                        StringResolver primaryResolver = context.getPrimaryRequests();
                        if (abs instanceof GameStartResponse) {
                            GameStartResponse resp = (GameStartResponse) abs;
                            final int startResultCode = abs.getStatusCode();
                            // On HTTP 200 the started id is recorded before the launch parameters
                            // are filled. It therefore stays set even when fillGameParams returns
                            // false and the task fails with the message resolved for code 2000.
                            if (startResultCode == HttpURLConnection.HTTP_OK) {
                                LobbyNavigator lobby = (LobbyNavigator) context.getScreenProvider().getComponent(LobbyNavigator.COMPONENT_KEY);
                                lobby.isMuted().getCurrentGameModel().setStartedGameId(gameId);
                                UserSettingsModel settings = lobby.isMuted().getUserSettings();
                                if (SkinUrlBuilder.fillGameParams(resp, context.getPlatformInfo(), gameListComponent, settings, game)) {
                                    onSuccess(resp);
                                    return;
                                } else {
                                    errorMessage = primaryResolver.resolveCode(2000, GameActions.class);
                                }
                            }
                            // For a GameStartResponse that is not 200, the response message is
                            // tried first and then the resolved status code. A response of any
                            // other type goes straight to the code 2000 message below.
                            if (errorMessage == null) {
                                errorMessage = resp.getMessage();
                            }
                            if (errorMessage == null) {
                                errorMessage = primaryResolver.resolveCode(startResultCode, GameActions.class);
                            }
                        }
                        if (errorMessage == null) {
                            errorMessage = primaryResolver.resolveCode(2000, GameActions.class);
                        }
                        onFailure(abs, errorMessage);
                    }
                }, null);
            }
        };
    }

    /**
     * Passes null as the first argument together with the client and device types, and yields the
     * response's games list on HTTP 200. There is no resolveCode fallback here, so onFailure may
     * receive a null message.
     */
    public static ResultTask<List<NrgsGame>> fetchGameList(final NrgsClient nrgs, final ClientType clientType, final DeviceType deviceType) {
        return new ResultTask<List<NrgsGame>>() {
            @Override
            public void process(Object previousResult) {
                nrgs.getGamesStartUrls(null, clientType, deviceType, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus abs) {
                        String errorMessage = null;
                        if (abs instanceof GameListResponse) {
                            final GameListResponse response = (GameListResponse) abs;
                            if (abs.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                onSuccess(response.games);
                                return;
                            } else {
                                errorMessage = response.getMessage();
                            }
                        }
                        onFailure(abs, errorMessage);
                    }
                }, null);
            }
        };
    }

    public static boolean isGameFavourite(AppMvcController context, GameInfo game) {
        return isFavourite(context, game);
    }

    /**
     * A game counts as a favourite when the details model has an extra-parameter entry for its
     * default value with tracked set. No entry gives false.
     */
    public static boolean isFavourite(AppMvcController context, GameInfo game) {
        GameListComponent component = (GameListComponent) context.getScreenProvider().getComponent(GameListComponent.COMPONENT_KEY);
        ConfigProvider.ConfigEntry entry = component.getModels().getDetailsModel().getExtraParameter(game.getDefaultValue());
        return entry != null && entry.tracked;
    }

    /**
     * Key under which setBusy raises and clears this class's busy flag, kept apart from flags
     * under other keys.
     */
    private static final String BUSY_TASK = "GameBusyTask";

    /**
     * Fetches the text for "help_" + key in the platform language and opens it in the generic web
     * view popup. A failed status or null or empty data is replaced by the "loc_no_text_available"
     * string, so the task always succeeds and the popup always opens.
     */
    public static void showHelp(final String key, final AppMvcController context) {
        ResultTask.unwrap(new ChainableTask<Object, String>() {
            @Override
            public void process(Object previousResult) {
                setBusy(context, true);
                RemoteConfigApi.fetchLocalizedStrings(context, "help_" + key, context.getPlatformInfo().getLanguage(), new ErrorCodes.ResponseCallback<String>() {
                    @Override
                    public void onResult(int statusCode, String data, Object error, String errorMessage) {
                        boolean arrived = statusCode == ErrorCodes.ResponseCallback.OK && data != null && !data.isEmpty();
                        if (!arrived) {
                            data = context.getStringLookup().resolve("loc_no_text_available");
                        }
                        onSuccess(data);
                    }
                }, null);
            }
        }).setSuccessHandler(new ValueConsumer<String>() {
            @Override
            public void accept(String text) {
                setBusy(context, false);
                context.getStateMachine2().openState(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP, new ValuePair("", text));
            }
        }).start();
    }

    /**
     * Acts only when the current state at the moment of the call is a BusyComponentState. In any
     * other state the call does nothing, so the set and the clear may land on different states.
     */
    private static void setBusy(final AppMvcController context, final boolean busy) {
        StateMachine state_handler = context.getStateMachine2();
        StateBase state = state_handler.getCurrentState();
        if (state instanceof BusyComponentState) {
            ((BusyComponentState) state).setBusyFor(BUSY_TASK, busy);
        }
    }

    /**
     * The thresholds are strict and integer division truncates. So 1024 gives "1024 B", 1500 gives
     * "1 KB", 1048576 gives "1024 KB" and 1048577 gives "1 MB". The no-break space keeps the
     * number and its unit on one line.
     */
    public static String formatSize(long size) {
        if (size > 1024 * 1024) {
            return String.valueOf(size / (1024 * 1024)) + "\u00a0MB";
        }
        if (size > 1024) {
            return String.valueOf(size / 1024) + "\u00a0KB";
        }
        return String.valueOf(size) + "\u00a0B";
    }

    /**
     * Fills the $size placeholder of the looked-up string with the formatSize text.
     */
    public static String formatWithSize(long size, String key, StringLookup lookup) {
        return lookup.lookup(key, new Hashtable<String, String>() {
            {
                put("$size", formatSize(size));
            }
        });
    }

    /**
     * Cancelable confirmation that uses the fixed download title and message keys.
     */
    public static void showDownloadConfirm(long bytes, StringLookup lookup, ResultCallback callback) {
        showDownloadDialog(bytes, lookup, "loc_confirm_game_download_title", "loc_confirm_game_download_message", true, callback);
    }

    /**
     * Shows one download button and hands button results to the caller's callback. The message
     * uses the same $size substitution as formatWithSize.
     */
    private static void showDownloadDialog(final long size, StringLookup lookup, String titleKey, String messageKey, boolean cancelable, ResultCallback callback) {
        final String sizeString = formatSize(size);
        MessageBoxService.builder()
                .setTitle(lookup.lookupInContext(titleKey))
                .setMessage(lookup.lookup(messageKey, new Hashtable<String, String>() {
                    {
                        put("$size", sizeString);
                    }
                }))
                .setCancelable(cancelable)
                .addButton(lookup.lookupInContext("loc_game_download"), -1)
                .setCallback(callback)
                .show();
    }

    public static class Starts {
        /**
         * Takes its value from IdGenerator when Starts is first initialised, so it depends on
         * generation order rather than being a fixed literal.
         */
        public static final int START_GAME = IdGenerator.nextId();
    }
}
