/*
 * Turns timed coinpack stage events from the bonus state into a lobby message. handleCoinpackEvent
 * uses the event kind and the states on the machine to decide whether to call requestLobbyCheck.
 * lastTarget remembers the last coinpack seen so that a repeat is not announced again.
 */
package unnamed;

import com.rennonex.app.mvc.states.StateMachine;

/**
 * A state container to track when a new timed coinpack stage occurs.
 */
public class LobbyCheckTrigger extends StateContainer<GameContext> implements StateMessageListener, ValueObserver<TimedCoinpackManager.CoinpackEvent> {

    private final AppStateModel messageQueue;
    private TimedCoinpackShopItem lastTarget = null;

    public LobbyCheckTrigger(StateBase parent, AppStateModel messageQueue) {
        super(parent);
        this.messageQueue = messageQueue;
    }

    @Override
    public void initialize() {
        super.initialize();

        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .add(new ObservableSubscription<TimedCoinpackManager.CoinpackEvent>(getContext().getBonusState().getObservable(), this));
    }


    @Override
    public void onEvent(StateMessage event) {
    }

    @Override
    public void onChanged(TimedCoinpackManager.CoinpackEvent value) {
        handleCoinpackEvent(value);
    }

    public void handleCoinpackEvent(TimedCoinpackManager.CoinpackEvent event) {
        StateBase state = getCurrentState();
        StateMachine machine = state.getStateMachine();
        // Example: a StageActive event for pack P outside a game posts once, and a repeat for P
        // then matches lastTarget and posts nothing. lastTarget is updated even when nothing is
        // posted, so a pack first seen during a game is not announced by a later StageActive event
        // for it.
        if (event instanceof TimedCoinpackManager.CoinpackStageActiveEvent && event.coinpack != null) {
            if (!machine.containsStateId(LobbyNavigator.StateKeys.GAME)
                    && !event.coinpack.equals(lastTarget)) {
                requestLobbyCheck();
            }
            lastTarget = event.coinpack;
        } else if (event instanceof TimedCoinpackManager.CoinpackStageActivatedEvent) {
            // An active current state always gets the check. Otherwise any game or shop state on
            // the machine, or a repeat of lastTarget, suppresses it.
            if (state.isActive()) {
                requestLobbyCheck();
            } else if (!machine.containsStateId(LobbyNavigator.StateKeys.GAME)
                    && !machine.containsStateId(CoinShopComponent.ShopStateTypes.SHOP)
                    && !machine.containsStateId(CoinShopComponent.ShopStateTypes.TIMED_COIN_SHOP)
                    && !event.coinpack.equals(lastTarget)) {
                requestLobbyCheck();
            }
            lastTarget = event.coinpack;
        }
    }

    void requestLobbyCheck() {
        messageQueue.postMessageTo(AppStateModel.MessageType.NEW_TIMED_COINPACK_STAGE, AppStateModel.MessageQueueType.LOBBY);
        StateMachine machine = getCurrentState().getStateMachine();
        // LobbyMessageHandler.onStateEvent answers CHECK_LOBBY_MESSAGES by processing its lobby
        // queue. In that queue, NEW_TIMED_COINPACK_STAGE opens the timed coin shop if a bonus is
        // pending.
        machine.dispatchEvent(AppCommand.obtain(LobbyNavigator.BackgroundTasks.CHECK_LOBBY_MESSAGES));
    }
}
