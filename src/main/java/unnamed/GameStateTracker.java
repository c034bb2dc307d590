/*
 * Starts the timed coinpack purchase flow when a broadcast signal arrives while the current state
 * is a game state. The flow gets the coin shop model through that game state's lobby. When the
 * task finishes, the tracker adds itself as an observer of the bonus state. handleCoinpackEvent
 * ignores every coinpack event, whether it arrives that way or through the subscription made in
 * initialize.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;

public class GameStateTracker extends StateContainer<GameContext> implements StateMessageListener, ValueObserver<TimedCoinpackManager.CoinpackEvent> {
    private boolean entered = false;

    public GameStateTracker(StateGameBase base) {
        super(base);
    }

    @Override
    public void initialize() {
        super.initialize();

        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .add(new ObservableSubscription<TimedCoinpackManager.CoinpackEvent>(getContext().getBonusState().getObservable(), this));
    }


    @Override
    public void onEvent(StateMessage event) {
        if (event instanceof BroadcastMessage) {
            entered = true;
        }

        if (event instanceof BroadcastSignal && getCurrentState() instanceof StateGameBase) {

            ResultTask.of(CoinpackFlow.purchaseTimedCoinpack(getContext(),
                    ((StateGameBase) getCurrentState()).getLobby().getShopManager().getModel3().getCoinShopModel()))
                    .setFinalizer(new Runnable() {
                        @Override
                        public void run() {
                            // Runs as the task's finalizer, after the purchase flow has ended.
                            getContext().getBonusState().addObserver(GameStateTracker.this);
                        }
                    }).start();
        }
    }

    @Override
    public void onChanged(TimedCoinpackManager.CoinpackEvent value) {
        handleCoinpackEvent(value);
    }

    public void handleCoinpackEvent(TimedCoinpackManager.CoinpackEvent event) {
        // coinpack events need no handling while in game
    }
}
