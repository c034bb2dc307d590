/*
 * Watches the app news model while the controller is entered, and posts a WHATS_NEW message to the
 * lobby queue whenever its current version content changes. fetchMissingData checks the login, app
 * news, daily bonus, jackpot and timed bonus responses and builds at most one task per startup
 * step for each one whose last response is not OK. It marks the view busy and starts every task,
 * and each task's finalizer decrements a shared counter. The finalizer that brings the counter to
 * zero clears the busy state and applies the results for the keys that were scheduled.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.BusyComponentState;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Fetches data that is missing when the app resumes and observes the app news model.
 */

public class AppResumeController extends StateContainer<AppMvcController> implements DependencyCollector {

    /**
     * The same operation key is used to set and to clear the busy state, so the two calls must
     * match.
     */
    private static final String OPERATION_FETCH_MISSING_DATA = "fetch_missing_data";
    private AppStateModel dialogManager;
    private AppNewsModel versionContent;
    /**
     * Replaced by each fetchMissingData call rather than reset. Every running fetch's finalizer
     * decrements whichever counter is current at that time.
     */
    private AtomicInteger pendingFetches;

    public AppResumeController(StateBase<AppMvcController> owner, final LobbyNavigator component) {
        super(owner);
        pendingFetches = new AtomicInteger(0);

        dialogManager = component.getModels().getAppState();
        versionContent = component.getModels().getAppNewsModel();
    }

    @Override
    public void onEnter(int nextId, Object model) {
        super.onEnter(nextId, model);
        LogFacade.info("ControllerAppResume onEnter");
        // The key matches the one collectDependencies checks, and onLeave removes the same
        // registration.
        versionContent.addObserver(this, "currentVersionContent");
    }

    @Override
    public void onLeave(int nextId) {
        super.onLeave(nextId);
        LogFacade.info("ControllerAppResume onLeave");
        versionContent.removeObserver(this, "currentVersionContent");
    }

    /**
     * A status set helper to notify the view of an updated progress status.
     * @param operation The operation
     * @param running   True if the operation runs, false otherwise.
     */
    private void updateBusyState(Object operation, boolean running) {
        // Does nothing when the current state is not a BusyComponentState.
        StateBase theCurrentState = getCurrentState();
        if (theCurrentState instanceof BusyComponentState) {
            BusyComponentState state = (BusyComponentState) theCurrentState;

            state.setBusyFor(operation, running);
        }
    }

    public void fetchMissingData() {
        Map<Integer, VoidTask> controllers = collectMissingData(getContext());
        // With no missing data the busy flag is never set, no task starts, and so no results are
        // applied.
        if (!controllers.isEmpty()) {
            updateBusyState(OPERATION_FETCH_MISSING_DATA, true);
        }

        // The counter holds the full task count before any task starts; for example, with three
        // tasks, the third finalizer brings it to 0.
        pendingFetches = new AtomicInteger(controllers.size());
        for (VoidTask t : controllers.values()) {
            runFetch(t, controllers);
        }

    }

    /**
     * Each key is the id of the startup step that fetches the same data, so each kind of data is fetched by at most one task per call.
     * The registered screens are dereferenced and are expected to exist.
     */
    private static Map<Integer, VoidTask> collectMissingData(final AppMvcController ctx1) {

        Map<Integer, VoidTask> actions = new HashMap<>();

        NrgsClient client = ctx1.getNrgsClient();
        ScreenProvider screenProvider = ctx1.getScreenProvider();

        LobbyNavigator component = ((LobbyNavigator) screenProvider.getScreen(LobbyNavigator.COMPONENT_KEY));

        UserProfile timeline = component.getTimeline();

        AppNewsModel appNewsModel = component.getModels().getAppNewsModel();

        TimedBonusComponent timedBonusController = (TimedBonusComponent) screenProvider.getScreen(TimedBonusComponent.COMPONENT_KEY);
        UserFunController userFun = (UserFunController) screenProvider.getScreen(UserFunController.COMPONENT_KEY);
        GameListComponent gameListComponent = (GameListComponent) screenProvider.getScreen(GameListComponent.COMPONENT_KEY);
        GameListModel gameListModel = gameListComponent.getFilterState();

        if (!timeline.hasValidXpDetailResponse()) {
            actions.put(StartupSequenceStates.LOGIN, EurRequestFactory.newSubmitRequest(client, timeline));
        }

        if (!appNewsModel.isResponseOk()) {
            // The what's-new task and the social promo task are chained under one key, so they
            // count as a single pending fetch.
            actions.put(StartupSequenceStates.FETCH_APP_NEWS, MobileCoreContent.createWhatsNewTask(ctx1, appNewsModel)
                            .then(MobileCoreContent.createSocialPromoTask(ctx1, appNewsModel)).asCallback());
        }

        if (!userFun.getModelsProvider().getInfoModel().isLastValuesResponseOk()) {
            actions.put(StartupSequenceStates.FETCH_DAILYBONUS, userFun.createRefreshTask());
        }

        if (!gameListModel.isLastJackpotsResponseOk()) {
            // The jackpot fetch first submits the timeline request and then runs the game list
            // request.
            actions.put(StartupSequenceStates.FETCH_JACKPOTSLOTS, EurRequestFactory.newSubmitRequest(client, timeline)
                            .then(EurRequestFactory.newEurRequest(client, timeline, gameListModel))
                            .asCallback());
        }

        if (!timedBonusController.getTimedBonusModelsProvider().getModel().isLastValuesResponseOk()) {
            actions.put(StartupSequenceStates.FETCH_TIMED_BONUS, EurRequestFactory.newLoginRequest(client, timedBonusController));
        }

        return actions;
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> keys) {
        if (model instanceof AppNewsModel && keys.contains("currentVersionContent")) {
            dialogManager.postMessageTo(AppStateModel.MessageType.WHATS_NEW, AppStateModel.MessageQueueType.LOBBY);
        }
    }

    private void onFetchDone(final Map<Integer, VoidTask> actions) {
        // Uses <= 0 rather than == 0, so a counter that drops below zero still triggers
        // completion.
        if (pendingFetches.decrementAndGet() <= 0) {
            updateBusyState(OPERATION_FETCH_MISSING_DATA, false);

            // Receives every scheduled key; the outcome of the individual tasks is not checked
            // here.
            applyFetchResults(actions.keySet());
        }
    }

    private void runFetch(VoidTask action, final Map<Integer, VoidTask> actions) {
        action
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        onFetchDone(actions);
                    }
                })
                .start();
    }

    private void applyFetchResults(Set<Integer> actions) {
        StateBase currentScope = getCurrentState();
        // A null state or a null view factory skips every result action.
        StateMachine viewController = currentScope != null ? currentScope.getViewFactory() : null;

        if (viewController != null) {
            if (actions.contains(StartupSequenceStates.FETCH_JACKPOTSLOTS)) {
                viewController.dispatchEvent(AppCommand.obtain(GameListComponent.BottomHintTypes.UPDATE_GAME_ITEM_STATES));
            }

            // The daily bonus message is skipped entirely when a welcome bonus exists.
            if (actions.contains(StartupSequenceStates.FETCH_DAILYBONUS) && !BonusUtils.hasWelcomeBonus(getContext())) {
                DailyBonusModel model = ((UserFunController) getContext().getScreenProvider()
                        .getScreen(UserFunController.COMPONENT_KEY))
                        .getModelsProvider()
                        .getInfoModel();

                // Posts the message only for a picked value that is not in progress, then asks the
                // lobby to check its messages.
                if (model.hasPickedValue() && !model.isInProgress()) {
                    dialogManager.postMessageTo(AppStateModel.MessageType.DAILY_BONUS, AppStateModel.MessageQueueType.LOBBY);
                    viewController.dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));
                }
            }
        }
    }
}
