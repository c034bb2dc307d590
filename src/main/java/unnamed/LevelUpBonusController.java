/*
 * Turns level-up events into bonus screens shown one at a time. Incoming TargetCount messages go
 * into a BatchBuffer set to one second, whose listener gets them as a list. Each list is merged
 * into one QueuedLevelUp, its bonus group claimed, and the item queued. When the view's animation
 * finishes, the new-max-bet launch may run, and 200 ms later every queued level-up is merged into
 * one screen.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Bonus explanation screen to show queued up level up bonuses
 */
public class LevelUpBonusController extends ViewStateContainer<AppMvcController> implements DependencyCollector, ValueListener, StateMessageListener {
    public static final String PROPERTY_TRIGGER_LEVEL_UP = "level_up_visible";

    public static final String PROPERTY_ANIM_FINISHED_CALLBACK = "anim_finished_callback";

    public static final int BUTTON_SET_NEW_MAXBET = IdGenerator.nextId();
    public static final int LABEL_NEW_MAXBET_HEADER = IdGenerator.nextId();
    public static final int LABEL_NEW_MAXBET_VALUE = IdGenerator.nextId();
    public static final int LABEL_LEVEL_UP_BONUS_HEADER = IdGenerator.nextId();
    public static final int LABEL_LEVEL = IdGenerator.nextId();
    /**
     * Read by canSetNewMaxbet and cleared after each batch.
     */
    private LevelUpModel maxBetPolicy;
    private final UserProfile betManager;
    private final BatchBuffer<TargetCount> levelUpObserver;
    private final GameInfo betLevel;
    private AppConfig playerInfo;

    /**
     * True while a level-up screen is on view; showNextLevelUp does nothing until the anim
     * callback clears it.
     */
    private boolean levelUpVisible;
    /**
     * Taken from the level-up shown; if true when the animation ends, the launch dependencies run
     * once with false.
     */
    private boolean showNewMaxbet;

    /**
     * The pending 200 ms task; cancelled on leave so it cannot run after the state is left.
     */
    private Cancelable delayedTask;

    /**
     * Guarded by synchronizing on the queue itself.
     */
    private Queue<QueuedLevelUp> pendingLevelUps = new LinkedList<>();

    public LevelUpBonusController(StateBase state, int stateId, GameInfo betLevel,
                                  AppConfig playerInfo,
                                  LevelUpModel maxBetPolicy, UserProfile betManager) {
        super(state, stateId);

        this.betLevel = betLevel;
        this.playerInfo = playerInfo;
        this.maxBetPolicy = maxBetPolicy;
        this.betManager = betManager;
        // Observes the profile's maxBetValue key.
        this.betManager.addObserver(this, "maxBetValue");

        this.levelUpObserver = new BatchBuffer<TargetCount>(1, TimeUnit.SECONDS, getContext().getCallbackScheduler())
                .setListener(new ValueConsumer<List<TargetCount>>() {
                    @Override
                    public void accept(List<TargetCount> x) {
                        onLevelUpsReceived(x);
                    }
                });

        // The buffer is registered with an EnterLeave lifecycle dispatcher.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).register(levelUpObserver);
    }

    @Override
    public void onAttach() {
        super.onAttach();

        getView().logMessage(BUTTON_SET_NEW_MAXBET, getString("loc_level_up_bonus_set_maxbet").toUpperCase(), null);

        getView().setPageTitle(LABEL_NEW_MAXBET_HEADER, getString("loc_level_up_bonus_maxbet_header"));
        getView().setPageTitle(LABEL_NEW_MAXBET_VALUE, "");

        getView().setPageTitle(LABEL_LEVEL_UP_BONUS_HEADER, getString("loc_level_up_bonus_text_first_row"));
        // The level label is set once at attach and is not updated here on later level-ups.
        getView().setPageTitle(LABEL_LEVEL, String.valueOf(betManager.getLevel()));

        getButtons().addListener(this);
    }

    @Override
    public void onEnter(int prevStateId, Object arg) {
        super.onEnter(prevStateId, arg);
        // Registered on every enter because onLeave removes it.
        registerAnimCallback();
    }

    private void registerAnimCallback() {
        getView().putOption(PROPERTY_ANIM_FINISHED_CALLBACK, new Runnable() {
            @Override
            public void run() {
                if (showNewMaxbet) {
                    GameLaunchDependencies.createLaunchDependencies(
                            getContext(),
                            betLevel, betManager, (StateGameBase) getState(), false).start();
                    showNewMaxbet = false;
                }

                //reset
                levelUpVisible = false;
                //delay for merging events in one single screen
                delayedTask = getContext().getCallbackScheduler().schedule(LevelUpBonusController.this, new Runnable() {
                    @Override
                    public void run() {
                        showNextLevelUp();
                        // When nothing was queued, the screen stays closed and onAnimationDone
                        // runs.
                        if (!levelUpVisible) {
                            onAnimationDone();
                        }
                    }
                }, 200);
            }
        });
    }

    private void onAnimationDone() {
    }

    @Override
    public void onLeave(int nextStateId) {
        super.onLeave(nextStateId);

        if (delayedTask != null) {
            delayedTask.cancel();
            delayedTask = null;
        }

        // Clears the callback so the view cannot run it while the state is not entered.
        view.putOption(PROPERTY_ANIM_FINISHED_CALLBACK, null);
    }

    @Override
    public void onValueChanged(int key) {
        // Launches with true and disables the button so a second tap does not start it again; a
        // later batch that allows a new max bet enables it again.
        if (key == BUTTON_SET_NEW_MAXBET) {
            GameLaunchDependencies.createLaunchDependencies(
                    getContext(),
                    betLevel, betManager, (StateGameBase) getState(),
                    true).start();
            getButtons().setEnabled(BUTTON_SET_NEW_MAXBET, false);
        }
    }

    @Override
    public void onEvent(StateMessage message) {
        // Other state messages are ignored.
        if (message instanceof TargetCount) {
            TargetCount count = (TargetCount) message;
            levelUpObserver.add(count);
        }
    }

    /**
     * Counts 5, 6 and 7 give minTarget 5 and maxTarget 7; bonuses are collected, durations summed
     * and the group type ends as the last item's. The bonus group is claimed before queueing, and
     * the new-max-bet flag is cleared after the batch.
     */
    private void onLevelUpsReceived(List<TargetCount> levelUps) {
        if (levelUps != null && levelUps.size() > 0) {

            QueuedLevelUp levelUp = CollectionUtils.reduce(
                    levelUps,
                    new Reducer<QueuedLevelUp, TargetCount>() {
                        @Override
                        public QueuedLevelUp reduce(QueuedLevelUp accu, TargetCount item) {
                            accu.minTarget = Math.min(accu.minTarget, item.count);
                            accu.maxTarget = Math.max(accu.maxTarget, item.count);

                            accu.group.bonuses.add(item.target);
                            accu.group.durationMillis += item.target.durationMillis;
                            accu.group.type = item.target.type;

                            return accu;
                        }
                    }, new QueuedLevelUp());

            // When a new max bet is allowed, the value label and button are set before the screen
            // is queued.
            boolean shouldShowMax = canSetNewMaxbet();

            if (shouldShowMax) {
                // display value
                getPublisher().publish(LABEL_NEW_MAXBET_VALUE,
                        getContext().getBalanceFormatter().formatBalance(betManager.getMaxBetValue().intValue(), false));
                // activate CTA
                getButtons().setEnabled(BUTTON_SET_NEW_MAXBET, true);
            }

            runLevelUpAction(levelUp.group);
            levelUp.type = shouldShowMax ? LevelUpType.LevelUpWithNewMaxbet : LevelUpType.LevelUp;

            synchronized (pendingLevelUps) {
                pendingLevelUps.add(levelUp);
            }

            showNextLevelUp();

            // clear flag until next set
            maxBetPolicy.clearNewMaxBetValue();

        }
    }

    private void showNextLevelUp() {
        if (levelUpVisible) {
            return;
        }
        QueuedLevelUp levelUp = pollLevelUps();
        if (levelUp == null) {
            return;
        }

        levelUpVisible = true;
        showNewMaxbet = levelUp.type == LevelUpType.LevelUpWithNewMaxbet;

        getView().putOption(PROPERTY_TRIGGER_LEVEL_UP, levelUp);
    }

    /**
     * Drains the whole queue under the lock and merges it, so several pending batches show as one
     * screen; null when empty.
     */
    private QueuedLevelUp pollLevelUps() {
        List<QueuedLevelUp> re = new ArrayList<>();
        synchronized (pendingLevelUps) {
            while (pendingLevelUps.peek() != null) {
                re.add(pendingLevelUps.poll());
            }
        }
        if (re.size() == 0) {
            return null;
        } else {
            return mergeLevelUps(re);
        }
    }

    /**
     * With a null seed the first item becomes the accumulator and is changed in place. If any item
     * has a new max bet the result does too; bonuses and durations add up, and targets widen, e.g.
     * ranges 3–4 and 5–6 give 3–6.
     */
    static QueuedLevelUp mergeLevelUps(List<QueuedLevelUp> levelUps) {
        QueuedLevelUp result = CollectionUtils.reduce(
                levelUps, new Reducer<QueuedLevelUp, QueuedLevelUp>() {
                    @Override
                    public QueuedLevelUp reduce(QueuedLevelUp accu, QueuedLevelUp item) {
                        if (accu == null) {
                            return item;
                        } else {
                            if (item.type == LevelUpType.LevelUpWithNewMaxbet) {
                                accu.type = item.type;
                            }
                            accu.group.bonuses.addAll(item.group.bonuses);
                            accu.group.durationMillis += item.group.durationMillis;

                            accu.maxTarget = Math.max(accu.maxTarget, item.maxTarget);
                            accu.minTarget = Math.min(accu.minTarget, item.minTarget);

                            return accu;
                        }
                    }
                }, null);

        return result;
    }

    /**
     * Claim errors are ignored.
     */
    private void runLevelUpAction(CampaignMessage msg) {
        BonusUtils.claimBonusWithCallback(msg, getContext(), null)
                .setErrorHandler(new ValueCallback() {
                    @Override
                    public void onValue(Object data, String err) {
                        //IGNORE
                    }
                })
                .start();
    }

    /**
     * A new max bet needs the config flag, an enabled game without the HighRoller tag when a game
     * is set, and a pending new value in the model.
     */
    private boolean canSetNewMaxbet() {
        if (!playerInfo.isEnableMaxbetForwardToGameClient()) {
            return false;
        }

        if (betLevel != null) {
            if (!betLevel.isEnabled()) {
                return false;
            }
            if (betLevel.hasTag(GameInfo.GameTag.HighRoller)) {
                return false;
            }
        }

        return maxBetPolicy.isNewMaxBetValue();
    }

    @Override
    public void collectDependencies(DataModel dataModel, Set<String> keys) {
        keys.contains("maxBetValue");
    }

    public static class QueuedLevelUp {
        public LevelUpType type; // Levelup with or without maxbet
        /**
         * Extreme starting values let the first item's count become both min and max.
         */
        public int minTarget = Integer.MAX_VALUE;
        public int maxTarget = Integer.MIN_VALUE;

        public ClaimableBonusModel.BonusGroup group = new ClaimableBonusModel.BonusGroup();

        public QueuedLevelUp() {
            group.bonuses = new ArrayList<>();
        }
    }

    public static enum LevelUpType {
        LevelUp, LevelUpWithNewMaxbet
    }


}
