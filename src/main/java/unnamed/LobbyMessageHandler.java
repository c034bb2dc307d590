/*
 * Shows queued app messages one pass at a time, and each pass ends after the first message that
 * opens a dialog, screen or state. On a resume, onResume2 filters out cases that should show
 * nothing and marks messageQueued. It may post a game error, then chains a wait for any busy
 * state, an optional lobby refresh that can post the daily bonus, and finally processQueue.
 * onStateEvent runs processQueue again on check commands while messageQueued is set, and pauses or
 * resumes polling on broadcast messages and signals.
 */
package unnamed;

import com.ixledor.gta.GameActivity;
import com.ixledor.gta.app.states.StateFreeSpinsFinished;
import com.ixledor.gta.app.states.StateGenericBonus;
import com.ixledor.gta.app.states.StateLobby;
import com.rennonex.app.mvc.components.states.BusyComponentState;

import java.util.List;

public class LobbyMessageHandler extends StateContainer<GameContext> {

    /**
     * Localization keys passed to getString when the purchase-failure and game-error dialogs are
     * built. Both dialog buttons use the same OK key.
     */
    private static final String PURCHASE_ERROR_TITLE = "loc_purchase_error_title";
    private static final String PURCHASE_ERROR_MESSAGE = "loc_purchase_error_message";
    private static final String PURCHASE_ERROR_OK = "loc_ok";
    private static final String MESSAGE_OK_TEXT = "loc_ok";
    private static final String GAME_ERROR_TITLE = "loc_error";

    private final GameListComponent sessionManager;
    /**
     * Queue that messages are posted to and polled from. The constructor takes it from
     * lobbyNavigator.isMuted().getLinkTarget().
     */
    private AppStateModel messageQueue;
    private final LobbyNavigator lobbyComponent;
    private final PromotionComponent promotionComponent;
    private final Object lock = new Object();
    /**
     * True from a resume that passes the early checks until the next onRemove. onStateEvent
     * processes the queue on check commands only while it is set. It is read and written under
     * lock.
     */
    private boolean messageQueued;
    private final ClaimableBonusModel busyChecker;
    /**
     * Set by a BroadcastMessage and cleared by a BroadcastSignal in onStateEvent. processQueue
     * stops before polling while it is set.
     */
    private boolean paused;
    /**
     * The queue this handler drains. For LOBBY the handler also skips processing while a
     * GameActivity is current, resets the generic bonus variant when the queue runs dry, and
     * reacts to CHECK_LOBBY_MESSAGES.
     */
    private final AppStateModel.MessageQueueType queueLocation;

    /**
     * Constructor
     * @param sessionManager Handle to the component that manages the session.
     */
    public LobbyMessageHandler(StateBase parent, LobbyNavigator lobbyNavigator, GameListComponent sessionManager, PromotionComponent promotionComponent, ClaimableBonusModel claimChecker, AppStateModel.MessageQueueType queueLocation) {
        super(parent);
        this.sessionManager = sessionManager;
        this.lobbyComponent = lobbyNavigator;
        this.promotionComponent = promotionComponent;
        this.messageQueue = lobbyNavigator.isMuted().getLinkTarget();
        this.busyChecker = claimChecker;
        this.queueLocation = queueLocation;
    }


    /**
     * Called when a state is resumed; queues and shows pending messages.
     *
     * @param resumedStateId The state id
     * @param data           Data passed into the SM for that state
     */
    @Override
    public void onResume2(int resumedStateId, Object data) {
        super.onResume2(resumedStateId, data);

        // The && binds tighter than the ||s, so there are four cases here: any resume from
        // FREE_SPINS_USER_CONFIRMATION, FREE_SPINS_FINISHED with Integer data, and
        // UNFINISHED_SESSION or RACES_INFORMATION with Boolean.TRUE data. None of these marks
        // messageQueued or shows anything.
        if (resumedStateId == LobbyNavigator.StateKeys.FREE_SPINS_USER_CONFIRMATION ||
            (resumedStateId == LobbyNavigator.StateKeys.FREE_SPINS_FINISHED) && (data instanceof Integer) ||
                (resumedStateId == GameListComponent.ViewStates.UNFINISHED_SESSION && Boolean.TRUE.equals(data)) ||
                (resumedStateId == LobbyNavigator.StateKeys.RACES_INFORMATION && Boolean.TRUE.equals(data))) {
            return;
        }

        // Integer data is treated as an action id. REGISTER_COMPLETE is only logged and processing
        // continues, while NEWS_PROMOTION_REQUESTED stops here.
        if (data instanceof Integer) {
            Integer id = (Integer) data;
            if (id.equals(UserFunController.EventIds.REGISTER_COMPLETE)) {
                LogFacade.info("lobby messages: REGISTER_COMPLETE");
            }
            if (id.equals(PromotionComponent.ActionIds.NEWS_PROMOTION_REQUESTED)) {
                return;
            }
        }

        // Stop while games are known and a message is pending; post a game list error when no games are loaded.
        if (sessionManager != null) {
            // Example: if games is an empty array and a link target is pending, the method returns
            // before the error is posted. If games is null, the pending check is skipped,
            // GAMELIST_LOADING_ERROR is posted and processing continues.
            GameInfo[] games = sessionManager.getFilterState().getGames();
            if (games != null) {
                String pendingMessage = messageQueue.getLinkTarget();
                if (pendingMessage != null && !pendingMessage.isEmpty()) {
                    return;
                }
            }
            if (games == null || games.length == 0) {
                messageQueue.postMessageTo(AppStateModel.MessageType.GAMELIST_LOADING_ERROR, AppStateModel.MessageQueueType.LOBBY);
            }
        }
        synchronized (lock) {
            // Set before any later return, so even a suppressed game result leaves check commands
            // able to process the queue.
            messageQueued = true;
        }

        if (resumedStateId == LobbyNavigator.StateKeys.GAME && data instanceof ProductDetails) {
            ProductDetails details = (ProductDetails) data;
            // An enabled ProductDetails carries the error text in label. It is stored on the app
            // state before GAME_ERROR is posted, so the dialog in processQueue can read it back
            // through getGameErrorMsg.
            if (details.enabled) {
                lobbyComponent.isMuted().getLinkTarget().setGameErrorMsg(details.label);
                lobbyComponent.isMuted().getLinkTarget().postMessageTo(AppStateModel.MessageType.GAME_ERROR, queueLocation);
            }
            // For a game registered with suppressMessages, the queue is not processed now.
            // Anything posted, including the GAME_ERROR above, waits for a later pass.
            if (lobbyComponent.isMuted().getGameRegistry().containsKey(details.payload.getId()) && lobbyComponent.isMuted().getGameRegistry().get(details.payload.getId()).suppressMessages) {
                return;
            }
        }

        // The busy wait runs first so that no message appears over a busy state. The lobby
        // transition may then post DAILY_BONUS before the queue is read in the finalizer.
        buildBusyTransition()
                .then(buildTransition(resumedStateId))
                .setFinalizer(new Runnable() {
                    @Override
                    public void run() {
                        processQueue();
                    }
                })
                .start();
    }

    @Override
    public void onRemove(int removedStateId) {
        super.onRemove(removedStateId);
        // Once a state is removed, check commands no longer process the queue until a later resume
        // sets the flag again.
        synchronized (lock) {
            messageQueued = false;
        }

    }


    /**
     * Waiting for a busy state to pass.
     */
    private VoidTask buildBusyTransition() {
        StateBase state = getCurrentState();
        // Only a BusyComponentState whose fetch has been triggered waits. The pending fetch is
        // cancelled, and BonusUtils.claimBonusType gets a busy token with a fresh id. Otherwise
        // the completed signal lets the chain go straight on.
        if (state instanceof BusyComponentState && isBusy()) {
            this.busyChecker.cancelFetch();
            return BonusUtils.claimBonusType(null, this.lobbyComponent, ((BusyComponentState) state).createBusyToken(IdGenerator.nextId()));
        }
        return VoidTask.completedSignal();
    }

    /**
     * Refreshes VIP and user data, then queues the daily bonus message if it is due.
     */
    private static VoidTask createLobbyTransition(final GameContext context, final int stateId) {
        ScreenProvider screenProvider = context.getScreenProvider();
        final LobbyNavigator lobby = (LobbyNavigator) screenProvider.getScreen(LobbyNavigator.COMPONENT_KEY);
        UserFunController userController = (UserFunController) screenProvider.getScreen(UserFunController.COMPONENT_KEY);
        final DailyBonusModel bonus = lobby.getNotifier();
        final AppStateModel appState = lobby.isMuted().getLinkTarget();


        // refresh VIP status and user data
        ChainableTask<Object, Object[]> updateTasks = ChainableTask.allOfOn(
                ExecutorHolder.threadPool,
                VipBackendUseCases.createFetchVipStatus(lobby),
                userController.createRefreshTask());

        // Runs after both the VIP fetch and the user refresh, which were started together on the
        // thread pool.
        return updateTasks.then(new ChainableTask<Object[], Object>() {
            @Override
            public void process(Object[] params) {
                boolean didClaim = BonusUtils.hasWelcomeBonus(context);
                boolean isPrepareLobby = stateId == LobbyNavigator.StateKeys.PREPARE_LOBBY;
                // Example: if a welcome bonus is present, didClaim is true and no daily bonus is
                // queued. With no welcome bonus, a picked value and no claim in progress, it is
                // queued unless the resume came from PREPARE_LOBBY.
                boolean bonusReady = !didClaim && bonus.hasPickedValue() && !bonus.isInProgress();

                //is it time for the daily bonus?
                if (!isPrepareLobby && bonusReady) {
                    appState.postMessageTo(AppStateModel.MessageType.DAILY_BONUS, AppStateModel.MessageQueueType.LOBBY);
                }
                // Completes this step with no result so the chain can continue.
                onSuccess(null);
            }
        })
                .asCallback();
    }

    /**
     * Builds the task that queues the lobby messages for the given state.
     * @param stateId State to start from.
     */
    private VoidTask buildTransition(final int stateId) {
        AppCheats appCheats = getContext().getPlatformSettings();
        // The refresh runs only when the platform settings force the daily bonus or notifications
        // are enabled on the lobby's notifier. Otherwise neither the VIP and user refresh nor the
        // daily bonus check happens.
        if ((appCheats != null && appCheats.isShowDailyBonus()) || this.lobbyComponent.getNotifier().isNotificationsEnabled()) {
            return createLobbyTransition(getContext(), stateId);
        } else {
            return ResultTask.completedSignal();
        }
    }

    protected boolean isBusy() {
        if (this.busyChecker == null) {
            return false;
        }

        // Comparing with Boolean.TRUE treats a null result as not busy.
        Boolean busy = this.busyChecker.isFetchTriggered();
        return Boolean.TRUE.equals(busy);
    }

    /**
     * Checks the queue for messages and runs those.
     */
    protected final void processQueue() {
        StateBase state = getCurrentState();
        // Nothing is polled without a current active state, so messages stay queued for a later
        // call.
        if (state == null || !state.isActive()) {
            return;
        }
        // The lobby is back before the game's activity has finished: its popups wait for the
        // lobby's activity (MainActivity's resume checks the queue again).
        if (queueLocation == AppStateModel.MessageQueueType.LOBBY
                && ((GameActivityDelegate) getContext()).getActivity() instanceof GameActivity) {
            return;
        }
        for (;;) {
            // handled restarts as true for every message, so a case that breaks without clearing
            // it ends the pass just like one that returns. Only a failed CLAIMABLE_BONUS claim,
            // GAMELIST_LOADING_ERROR, NEW_TIMED_COINPACK_STAGE with no pending bonus, and unlisted
            // types go on to the next message.
            boolean handled = true;
            // While paused, nothing is polled; queued messages wait for the next BroadcastSignal.
            if (paused) {
                return;
            }
            // A message taken here that ends the pass without being shown is not posted back. One
            // example is an upgrade reminder for a user who is not a guest.
            AppStateModel.QueuedMessage message = messageQueue.pollQueue(queueLocation);
            if (message == null) {
                if (queueLocation == AppStateModel.MessageQueueType.LOBBY) {
                    // The generic bonus variant is reset only once the lobby queue has run dry.
                    StateGenericBonus.resetVariant();
                }
                return;
            }

            switch (message.type) {
                case STAMP_COLLECTED:
                    ((CoinShopComponent)getContext().getScreenProvider().getScreen(CoinShopComponent.COMPONENT_KEY)).showStampCollected();
                    return;
                case CLAIMABLE_BONUS:
                    handled = BonusUtils.claimNextBonus(getContext());
                    break;
                case DAILY_BONUS:
                    lobbyComponent.openDailyBonus();
                    return;
                case CHALLENGE_COMPLETE:
                    lobbyComponent.openChallengesComplete();
                    return;
                case PUSH_NOTIFICATIONS:
                    lobbyComponent.openNotificationReminder(message.payload);
                    return;
                case PENDING_PURCHASE_SUCCESS:
                    ((CoinShopComponent)getContext().getScreenProvider().getScreen(CoinShopComponent.COMPONENT_KEY)).showPurchaseSuccess();
                    return;
                case PENDING_PURCHASE_FAILURE:
                    MessageBoxService
                            .builder()
                            .setTitle(getString(PURCHASE_ERROR_TITLE))
                            .setMessage(getString(PURCHASE_ERROR_MESSAGE))
                            .addButton(getString(PURCHASE_ERROR_OK).toUpperCase(), -1)
                            .show();
                    return;
                case GAME_ERROR:
                    MessageBoxService
                            .builder()
                            .setTitle(getString(GAME_ERROR_TITLE))
                            .setMessage(lobbyComponent.isMuted().getLinkTarget().getGameErrorMsg())
                            .addButton(getString(MESSAGE_OK_TEXT).toUpperCase(), -1)
                            .show();
                    return;
                case UPGRADE_ACCOUNT_REMINDER:
                    if (lobbyComponent.getTimeline().isGuestUser()) {
                        lobbyComponent.openUpgradeAccountReminder();
                    }
                    return;
                case CONSENT_REMINDER:
                    lobbyComponent.openConsentReminder();
                    return;
                case PROMOTION:
                    if (promotionComponent != null) {
                        PromotionModel promotion = promotionComponent.getPromotionModels().getPromotionModel().pollNextPromotion();
                        if (promotion != null) {
                            promotionComponent.showPopupPromotions(promotion);
                            return;
                        }
                    }
                    break;
                case GAMELIST_LOADING_ERROR:
                    if (state instanceof StateLobby) {
                        ((StateLobby) state).showGameListError();
                    }
                    // The list error does not count as the pass's message, so the next queued
                    // message is shown too.
                    handled = false;
                    break;
                case WHATS_NEW:
                    lobbyComponent.openWhatsNew();
                    return;
                case VIP_NOTIFICATION:
                    if (message.payload instanceof VipNotification) {
                        VipNotification vipNotification = (VipNotification) message.payload;
                        VipBackendUseCases.notifyVipLevelChange(lobbyComponent, vipNotification);
                    }
                    break;
                case FREE_SPIN_PACKAGE_FINISHED:
                    if (message.payload instanceof StateFreeSpinsFinished.SpinResult) {
                        state.getStateMachine().pushState(LobbyNavigator.StateKeys.FREE_SPINS_FINISHED, message.payload);
                        return;
                    }
                    break;
                case NEW_TIMED_COINPACK_STAGE:
                    // The timed coin shop is pushed only while a bonus is pending. Otherwise the
                    // message is dropped and polling continues.
                    if (getContext().getBonusState().getPendingBonus() != null) {
                        state.getStateMachine().pushState(CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP, null);
                        return;
                    }
                    handled = false;
                    break;
                case UNFINISHED_SESSION:
                    if (message.payload instanceof GameListUseCases.SessionInfo) {
                        sessionManager.postUnfinishedSessionState(((GameListUseCases.SessionInfo) message.payload));
                        return;
                    }
                    break;
                case BOOSTER_EXPIRED:
                    if (message.payload instanceof Booster.BoosterType) {
                        final Booster.BoosterType boosterType = (Booster.BoosterType) message.payload;
                        final List<Booster> activeBoosters = lobbyComponent.getTimeline().getBoostersAbove(System.currentTimeMillis());
                        List<Booster>  filtered = CollectionUtils.filter(activeBoosters, new Function<Boolean, Booster>() {
                            @Override
                            public Boolean apply(Booster value) {
                                return value.getType() == boosterType;
                            }
                        });
                        // Example: an Xp expiry arrives while another Xp booster still runs past
                        // now. The filter keeps that booster, the list is not empty, and no dialog
                        // opens, though the pass still ends.
                        if (filtered.size() < 1) {
                            lobbyComponent.openBoosterExpired((Booster.BoosterType)message.payload);
                            return;
                        }
                    }
                    break;
                case RATE_THE_APP:
                    lobbyComponent.close();
                    return;
                case ICON_DOWNLOAD_CONFIRMATION:
                    // Only ValuePair is checked. The element types are assumed.
                    if (message.payload instanceof ValuePair) {
                        @SuppressWarnings("unchecked")
                        final ValuePair<Long, IconDownloadManager> payload = (ValuePair<Long, IconDownloadManager>) message.payload;
                        messageQueue.triggerIconDownloadLobby();
                        lobbyComponent.openIconDownloadLobby(payload.first, payload.second);
                        return;
                    }
                    break;
                case RACES_REWARD:
                    if (message.payload instanceof RaceRewardData) {
                        state.getStateMachine().pushState(LobbyNavigator.StateKeys.RACES_SCORE, message.payload);
                        return;
                    }
                    break;
                default:
                    handled = false;
                    break;
            }
            // a message that showed nothing lets the next queued one be polled
            if (handled) return;
        }
    }

    public void onStateEvent(StateMessage message) {
        StateBase state = getCurrentState();
        if (message instanceof AppCommand && state != null) {
            AppCommand appCommand = (AppCommand) message;
            // CHECK_LOBBY_MESSAGES concerns only the handler for the lobby queue, while
            // CHECK_MESSAGES applies to every location.
            boolean processLobbyMessages = (appCommand.command == LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES)
                    && queueLocation == AppStateModel.MessageQueueType.LOBBY;
            boolean processMessages = appCommand.command == LobbyNavigator.BackgroundTasks.CHECK_MESSAGES;
            if ((processLobbyMessages || processMessages) && state.isActive()) {
                synchronized (lock) {
                    // processQueue runs while lock is held, so a concurrent onRemove cannot clear
                    // the flag partway through this pass.
                    if (messageQueued) {
                        processQueue();
                    }
                }
            }
        }

        if (message instanceof BroadcastMessage) {
            message.consume();
            // Consumed here, and polling stays paused until a BroadcastSignal arrives.
            paused = true;
        }

        if (message instanceof BroadcastSignal) {
            paused = false;
            message.consume();
            // Unlike check commands, a signal processes the queue without checking messageQueued
            // or the state here. processQueue itself still returns early for an inactive state.
            processQueue();
        }
    }
}
