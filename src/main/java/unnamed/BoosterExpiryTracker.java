/*
 * Decides when an expired booster should be shown to the user. Booster events from the account
 * state's observable reach onChanged, which records each added or listed booster type and, when
 * that type later expires, passes it to handleBoosterExpired; expiries of types never recorded are
 * dropped. handleBoosterExpired either opens the booster-expired screen at once or hands the type
 * to BoosterRewards.notifyBoosterExpired, depending on the state machine. onChanged and
 * collectDependencies share the list and both lock on it.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A state container to track when boosters expire and push a state when appropriate.
 */
public class BoosterExpiryTracker extends StateContainer<GameContext> implements DependencyCollector, ValueObserver<BoosterManager.Event> {
    private final UserModel user;
    /**
     * Booster types seen as added but not yet expired. The same type can appear more than once,
     * because each AddedEvent or BoostersEvent appends without checking.
     */
    private final List<Booster.BoosterType> expiredBoosters;

    public BoosterExpiryTracker(StateBase parent, UserModel user) {
        super(parent);
        this.user = user;
        this.expiredBoosters = new ArrayList<>();
    }

    @Override
    public void initialize() {
        super.initialize();

        // The user observer, tagged userId, and the account-state subscription are both registered
        // through a dispatcher created for the EnterLeave lifecycle event.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .add(new ObserverAttachment(user, this, "userId"))
                .add(new ObservableSubscription<BoosterManager.Event>(getContext().getAccountState().getObservable(), this));
    }

    @Override
    public void onChanged(BoosterManager.Event value) {
        synchronized (expiredBoosters) {
            if (value instanceof BoosterManager.ExpiredEvent) {
                Booster.BoosterType boosterType = ((BoosterManager.ExpiredEvent) value).booster.getType();
                // Example: an AddedEvent for Xp followed by an ExpiredEvent for Xp calls
                // handleBoosterExpired(Xp), and a second ExpiredEvent for Xp then finds no entry
                // and does nothing. List.remove drops only the first occurrence, so a type added
                // twice survives one expiry.
                if (expiredBoosters.contains(boosterType)) {
                    handleBoosterExpired(boosterType);
                }
                expiredBoosters.remove(boosterType);
            } else if (value instanceof BoosterManager.AddedEvent) {
                expiredBoosters.add(((BoosterManager.AddedEvent) value).booster.getType());
            } else if (value instanceof BoosterManager.BoostersEvent) {
                expiredBoosters.addAll(((BoosterManager.BoostersEvent) value).boostersByType.keySet());
            }
        }
    }

    /**
     * Handles a booster expiry event.
     * @param boosterType The booster type that has expired.
     */
    void handleBoosterExpired(Booster.BoosterType boosterType) {
        final LobbyNavigator lobby = (LobbyNavigator)getContext().getScreenProvider().getScreen(LobbyNavigator.COMPONENT_KEY);
        if (lobby == null) {
            return;
        }

        boolean isTopState = stateContext.getStateMachine().getCurrentState().getStateId() == LobbyNavigator.StateKeys.BOOSTER_EXPIRED;
        boolean isInGame = stateContext.getStateMachine().containsStateId(LobbyNavigator.StateKeys.GAME);
        boolean isXpBooster = boosterType == Booster.BoosterType.Xp;


        // open the dialog directly unless a game is running (for non-XP boosters)
        // or the booster expired state is already on top
        if ((!isInGame || isXpBooster) && !isTopState) {
            lobby.openBoosterExpired(boosterType);
        } else {
            BoosterRewards.notifyBoosterExpired(lobby, boosterType);
        }
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> tags) {
        if (model instanceof UserModel && tags.contains("userId")) {
            synchronized (expiredBoosters) {
                // Emptied when called for the user model with the userId tag, so expiries of
                // boosters recorded before that call open nothing.
                expiredBoosters.clear();
            }
        }
    }
}
