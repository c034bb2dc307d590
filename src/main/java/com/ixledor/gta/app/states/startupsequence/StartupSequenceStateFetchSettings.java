/*
 * Startup state that fetches remote configuration on the thread pool, then the A/B test groups,
 * and applies the results before moving on to CHECK_MAINTENANCE. Errors are reported under
 * FETCH_SETTINGS, with the code prefixed to the message when there is one. On success, the
 * response caches of the core service and the client are cleared unless API caching is ON. The
 * tracker is then flushed and race fetching is set from user settings. The state proceeds only
 * when updateLevelProgress returns false.
 */
package com.ixledor.gta.app.states.startupsequence;

import unnamed.AppMvcController;
import unnamed.Callback;
import unnamed.NrgsClientImpl;
import unnamed.MobileCoreServiceImpl;
import unnamed.ABTestLoader;
import unnamed.ErrorCallback;
import unnamed.ExecutorHolder;
import unnamed.LobbyNavigator;
import unnamed.AdvantageHelper;
import unnamed.RemoteConfigApi;
import unnamed.RaceUtils;
import unnamed.AppConfig;
import unnamed.ChainableTask;
import unnamed.GameContext;
import unnamed.MobileCoreService;
import unnamed.NrgsClient;
import unnamed.StartupSequence;
import unnamed.StartupSequenceStates;
import unnamed.SuccessCallback;
import unnamed.TaskChain;

public class StartupSequenceStateFetchSettings extends StartupSequenceState {

    public static final int NEXT_STATE = StartupSequenceStates.CHECK_MAINTENANCE;

    /**
     * Lobby navigator passed in as gameSettings. It supplies the app context used in onEnter and
     * is handed to the config fetch and the level progress update.
     */
    private final LobbyNavigator gameContext;

    public StartupSequenceStateFetchSettings(StartupSequence parent, AppMvcController context, LobbyNavigator gameSettings) {
        super(parent, NEXT_STATE, context);
        this.gameContext = gameSettings;
    }

    @Override
    public void onEnter(int previousState, Object data) {
        super.onEnter(previousState, data);
        // This status text is shared with the device alias wait state, which appends (2) instead
        // of (4).
        getFlowController().setStatusText(formatTitle(
                "loc_configuring_update") + "(4)");
        final AppMvcController context = gameContext.getGameContext();

        // The config fetch runs on the shared thread pool. thenAllWith then adds the A/B test
        // group fetch, built from the context's user settings, config source and platform
        // settings.
        TaskChain.onExecutor(ExecutorHolder.threadPool, RemoteConfigApi.createConfigFetchAction(gameContext))
                .thenAllWith(null, null, new ChainableTask[]{ABTestLoader.fetchAbTestGroups(context.getUserSettings(), context.getConfigSource(), context.getPlatformSettings())})
                .setErrorHandler(new ErrorCallback() {
                    @Override
                    public void onValue(Object code, String message) {
                        // Example: code 503 with message "Timeout" reports "Code: 503 / Timeout",
                        // and a null code reports the message alone.
                        reportError(StartupSequenceStates.FETCH_SETTINGS, code != null ?
                                "Code: " + code + " / " + message : message);
                    }
                })
                .setSuccessHandler(new SuccessCallback<Object>() {
                    @Override
                    public void accept(Object value) {
                        MobileCoreService cmsService = context.getCmsClient();
                        NrgsClient nrgsAccessor = context.getNrgsClient();
                        // Caches are cleared only on the concrete implementations, so other
                        // MobileCoreService or NrgsClient implementations keep whatever cache they
                        // have.
                        if (cmsService instanceof MobileCoreServiceImpl) {
                            // Any FeatureState other than ON clears the cache, and only ON keeps
                            // it.
                            if (context.getUserSettings().getApiCacheSupported() != AppConfig.FeatureState.ON) {
                                ((MobileCoreServiceImpl) cmsService).setCache(null);
                            }
                        }
                        if (nrgsAccessor instanceof NrgsClientImpl) {
                            if (context.getUserSettings().getApiCacheSupported() != AppConfig.FeatureState.ON) {
                                ((NrgsClientImpl) nrgsAccessor).setCache(null);
                            }
                        }
                        context.createTrackerBase().flush();

                        // Reads the race setting freshly from the game context's user settings,
                        // after the config fetch has succeeded.
                        RaceUtils.setEnabled(((GameContext)gameContext.getGameContext()).getUserSettings().isMobilecoreRacesViacdn());
                        // When updateLevelProgress returns true, this handler does not call
                        // proceed.
                        if (!AdvantageHelper.updateLevelProgress(gameContext)) {
                            proceed();
                        }
                    }
                })
                .start();
    }
}
