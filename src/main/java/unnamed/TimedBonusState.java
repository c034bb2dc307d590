/*
 * Drives a timed-bonus panel: it counts down to the model's end time, shows progress, the bonus
 * amount and any booster percentage, and enables claiming once the countdown reaches zero. A
 * periodic task calls updateCountdown each tick, which switches the widgets between waiting and
 * claimable. A claim goes through timedBonusManager, and its result arrives in onComplete or
 * onError. Those store the balance before and after the award so that onStep can count the balance
 * up during the coin animation. Observers are registered in onResume and removed in onLeave, which
 * also cancels the tasks.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.ComponentState;
import java.net.HttpURLConnection;

import java.util.Locale;
import java.util.Set;

public class TimedBonusState extends ViewStateContainer<AppMvcController> implements AnimationListener,
        DependencyCollector, ValueListener, AbortableEventListener, ValueObserver {

    public static final int BUTTON_COLLECT = IdGenerator.nextId();
    public static final int VALUE_SELECTOR_TIME_BONUS =  IdGenerator.nextId();
    public static final int LABEL_TIME_LEFT = IdGenerator.nextId();
    public static final int LABEL_COLLECT_AMOUNT = IdGenerator.nextId();
    public static final int LABEL_COLLECT_AMOUNT_AVAILABLE = IdGenerator.nextId();
    public static final int LABEL_BUSY = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_VALUE = IdGenerator.nextId();

    public static final String PROPERTY_BOOSTED = "property_boosted";

    public static final int ANIM_EVENT_BOOSTED_LABEL_VISIBLE = IdGenerator.nextId();
    public static final int ANIM_EVENT_READY_TO_SHOW_COUNTDOWN = IdGenerator.nextId();

    /**
     * Guards pendingAction, which collectDependencies writes and onPause runs and clears.
     */
    private final Object lock = new Object();

    private final TimedBonusComponent timedBonusManager;
    private final LoginComponent sessionProvider;
    private final UserModel userModel;
    /**
     * Periodic task from startCountdown. It is cancelled before each restart so only one ticks at
     * a time, and it is cancelled and cleared in onLeave.
     */
    private Cancelable countdownTask;
    /**
     * Bonus interval from the model, used as the 100% reference when updateCountdown turns
     * remaining time into progress.
     */
    private long totalDuration;
    /**
     * Despite the name, this holds the fun-money balance read when a claim succeeds, not a time.
     */
    private long claimStartTime;
    /**
     * Balance expected after the award: claimStartTime plus the awarded amount, or equal to
     * claimStartTime when nothing was awarded.
     */
    private long claimEndTime;
    /**
     * Delayed task that shows the busy label. resetBusy cancels it when the claim answers first.
     */
    private Cancelable pendingTask;

    public static final int BUSY_DISPLAY_DELAY = 2000;
    /**
     * Cached copy of "booster percentage > 0", refreshed by refreshBoostedState and read by
     * updateCountdown, onStep and the listener posts.
     */
    private boolean boosted;
    /**
     * onBonusChanged call deferred while a blocking state is current. Only the latest one is kept,
     * and it runs on the next onPause.
     */
    private Runnable pendingAction;

    public TimedBonusState(StateBase root, int stateId, LoginComponent sessionProvider, TimedBonusComponent timedBonusManager,
                           UserModel userModel) {
        super(root, stateId);

        this.timedBonusManager = timedBonusManager;
        this.sessionProvider = sessionProvider;
        this.userModel = userModel;
    }

    @Override
    public void onAttach() {
        super.onAttach();

        ControllerFacade view = getView();
        view.logMessage(BUTTON_COLLECT, getString("loc_timed_bonus_collect").toUpperCase(),
                null);
        view.setPageTitle(LABEL_COLLECT_AMOUNT, "500");
        view.setPageTitle(LABEL_COLLECT_AMOUNT_AVAILABLE, null);
        view.setPageTitle(LABEL_TIME_LEFT, "1:20:00");
        view.setPageTitle(LABEL_BUSY, "BUSY");

        // The selector is reset and given a 0..100 range with step 1, matching the progress value
        // updateCountdown computes.
        view.removePage(VALUE_SELECTOR_TIME_BONUS);
        getValueSelector().setRange(VALUE_SELECTOR_TIME_BONUS, 0, 100, 1);
        // Everything starts hidden. Nothing shows until updateCountdown finds a claimable bonus.
        hideBonusControls();

        getViewBase().addValueListener(this);

        // Account-state events reach onChanged while the state is between enter and leave, and
        // that is where booster labels get updated.
        DispatcherFactory.createLifecycleDispatcher(this,
                DispatcherFactory.LifecycleEvent.EnterLeave)
                .addSubscription(new ObservableSubscription<>(getController().getAccountState().getEvents(), this));
    }

    @Override
    public void onResume(int fromStateId, Object transitionData) {
        super.onResume(fromStateId, transitionData);

        // The booster label stays hidden on resume. It is revealed only by the
        // ANIM_EVENT_BOOSTED_LABEL_VISIBLE animation step, or by updateCountdown's rules.
        getViewContainer().setVisible(LABEL_BOOSTER_VALUE, false);

        getView().putOption(PROPERTY_BOOSTED,
                timedBonusManager.getTimedBonusModelsProvider().getModel().getBoosterPercentage() > 0);

        // Both observers registered here are removed in onLeave, and their changes arrive in
        // collectDependencies.
        userModel.addObserver(this, null);

        timedBonusManager.getTimedBonusModelsProvider().getModel().addObserver(this, null);

        refreshBoostedState();
    }

    @Override
    public void onEnter(int fromStateId, Object transitionData) {
        super.onEnter(fromStateId, transitionData);

        updateAmountLabels();

        countdownTask = startCountdown();

        totalDuration = timedBonusManager.getTimedBonusModelsProvider().getModel().getTimeBonusInterval();
        // The first draw uses the full interval, so progress starts at 0 and the time label shows
        // the whole interval until the first tick replaces it with the real remaining time.
        updateCountdown(totalDuration);
    }

    @Override
    public void onPause(int toStateId) {
        super.onPause(toStateId);

        // Runs the change that collectDependencies deferred while a blocking state was showing.
        // Clearing it afterwards keeps it from running twice.
        synchronized (lock) {
            if (pendingAction != null) {
                pendingAction.run();
                pendingAction = null;
            }
        }
    }

    private void onBonusChanged() {
        updateAmountLabels();

        TimedBonusModel model = timedBonusManager.getTimedBonusModelsProvider().getModel();

        // update total duration
        totalDuration = model.getTimeBonusInterval();

        // refresh current boost state
        boolean lastState = boosted;
        // The countdown is redrawn only when the boost flag flipped, so the booster label and
        // PROPERTY_BOOSTED follow the new state.
        refreshBoostedState();
        //! Has boost state changed ?
        if (lastState != boosted) {
            updateCountdown(totalDuration);
            updateCountdown(model.getEndTime() - System.currentTimeMillis());
        }
    }

    private void hideBonusControls() {
        ItemPublisher publisher = getViewContainer();
        ObservableSource observable = getViewBase();
        publisher.setVisible(LABEL_COLLECT_AMOUNT_AVAILABLE, false);
        publisher.setVisible(LABEL_COLLECT_AMOUNT, false);
        publisher.setVisible(LABEL_TIME_LEFT, false);
        publisher.setVisible(LABEL_BUSY, false);
        publisher.setVisible(LABEL_BOOSTER_VALUE, false);
        observable.setVisible(BUTTON_COLLECT, false);
        observable.setEnabled(BUTTON_COLLECT, false);

        // Progress is reset along with the hidden widgets, so a later show starts from 0.
        getValueSelector().setValue(VALUE_SELECTOR_TIME_BONUS, 0);
    }

    private boolean isClaimable() {
        return timedBonusManager.getTimedBonusModelsProvider().getModel().hasTimedBonus();
    }

    private void updateAmountLabels()
    {
        long timeBonusAmount = timedBonusManager.getTimedBonusModelsProvider().getModel().getTimeBonusAmount();
        // The same formatted amount feeds both labels. updateCountdown decides which one is
        // visible.
        String formattedAmount = getController().getAmountFormatter().format(timeBonusAmount, false);
        getViewContainer().publish(LABEL_COLLECT_AMOUNT, formattedAmount);
        getViewContainer().publish(LABEL_COLLECT_AMOUNT_AVAILABLE, formattedAmount);
    }

    private Cancelable startCountdown() {
        // The model comes from the owning LobbyNavigator rather than from timedBonusManager. It is
        // captured once per started task.
        final TimedBonusModel model = ((LobbyNavigator) ((ComponentState) getStateContext()).getOwner()).getTimedBonusModel();
        return Scheduler.schedulePeriodic(getController().getUiThread(), new Scheduler.RepeatCallback() {
            @Override
            public boolean call() {
                long now = System.currentTimeMillis();
                long remainingMillis = model.getEndTime() - now;

                updateCountdown(remainingMillis);

                // Returning false once the end time is reached ends the repetition. The last call
                // has already drawn the claimable state.
                return remainingMillis > 0;
            }
        }, new long[]{1000L});
    }

    private void refreshBoostedState() {
        boosted = timedBonusManager.getTimedBonusModelsProvider().getModel().getBoosterPercentage() > 0;
    }

    /**
     * The argument is remaining milliseconds. Zero or less means the bonus can be claimed, and
     * when the model has no timed bonus every control is hidden.
     */
    private void updateCountdown(long lastCountdownValueMilis) {

        ItemPublisher publisher = getViewContainer();
        ObservableSource observable = getViewBase();

        if (!isClaimable()) {
            hideBonusControls();
            return;
        }

        // Whole seconds are formatted as h:m:s. For example 4,805,000 ms gives 4805 s, shown as
        // 01:20:05. A negative value gives negative fields, but the label is then hidden because
        // canClaim is true.
        final int remaining = (int)(lastCountdownValueMilis / 1000);
        final boolean canClaim = lastCountdownValueMilis <= 0;

        publisher.publish(LABEL_TIME_LEFT, String.format(Locale.getDefault(), "%02d:%02d:%02d",
                remaining / 3600, remaining / 60 % 60, remaining % 60));

        // Elapsed share of the interval. With totalDuration 3,600,000 and 900,000 left, the ratio
        // is 25, so progress is 75. Any value of zero or less clamps to 0 and gives 100. With
        // totalDuration 0, a positive value divides to Infinity, which the int cast turns into
        // Integer.MAX_VALUE, so progress is 0.
        int progress = 100 - MathUtils.clampInt((int)(lastCountdownValueMilis / (float)(totalDuration) * 100),
                0, 100);

        int boosterPercentage = timedBonusManager.getTimedBonusModelsProvider().getModel().getBoosterPercentage();
        if (boosted) {
            publisher.publish(LABEL_BOOSTER_VALUE, formatBoost(boosterPercentage));
        }

        // Button, amount-available label and progress visibility are all driven by the single
        // canClaim flag, so the waiting and claimable layouts never show together.
        observable.setVisible(BUTTON_COLLECT, canClaim);
        observable.setEnabled(BUTTON_COLLECT, canClaim);
        getValueSelector().setValue(VALUE_SELECTOR_TIME_BONUS, progress);
        getValueSelector().setVisible(VALUE_SELECTOR_TIME_BONUS, !canClaim);
        publisher.setVisible(LABEL_COLLECT_AMOUNT, !canClaim);
        publisher.setVisible(LABEL_COLLECT_AMOUNT_AVAILABLE, canClaim);
        publisher.setVisible(LABEL_TIME_LEFT, !canClaim);

        // The booster label is hidden here but never shown. Showing it is left to onStep, so it
        // appears only at the animation step.
        if (!boosted || !canClaim) {
            publisher.setVisible(LABEL_BOOSTER_VALUE, false);
        }

        getView().putOption(PROPERTY_BOOSTED, boosted);

        // The listener call is posted rather than made inline. It repeats on every tick while
        // claimable, since the countdown task stops only after the tick that reports zero.
        if (canClaim) {
            getController().getUiThread().post(new Runnable() {
                @Override
                public void run() {
                    BonusListener listener = getBonusListener();
                    if (listener != null) {
                        listener.onBonusBoostChanged(boosted, TimedBonusState.this);
                    }
                }
            });
        }
    }

    @Override
    public void onLeave(int toStateId) {
        super.onLeave(toStateId);

        userModel.removeObserver(this, null);
        timedBonusManager.getTimedBonusModelsProvider().getModel().removeObserver(this, null);

        if (countdownTask != null) {
            countdownTask.cancel();
            countdownTask = null;
        }

        // This cancels a delayed busy display that is still pending, so it cannot fire after
        // leaving.
        if (pendingTask != null) {
            pendingTask.cancel();
        }
    }

    /**
     * The listener is the view's held item, and only when it implements BonusListener. In every
     * other case this returns null and callers skip the notification.
     */
    private BonusListener getBonusListener() {
        if (getView() instanceof ItemHolder) {
            ScreenComponent item = ((ItemHolder)getView()).getItem();
            if (item instanceof BonusListener) {
                return ((BonusListener) item);
            }
        }

        return null;
    }

    @Override
    public void onValueChanged(int valueId) {
        // The button is hidden and disabled at once so a second tap cannot send another claim; the
        // result comes back to this state through onComplete or onError.
        if (valueId == BUTTON_COLLECT) {
            getViewBase().setEnabled(BUTTON_COLLECT, false);
            getViewBase().setVisible(BUTTON_COLLECT, false);
            getViewContainer().setVisible(LABEL_BOOSTER_VALUE, false);

            // The busy label appears only if the claim has not answered after BUSY_DISPLAY_DELAY.
            // onComplete and onError cancel it through resetBusy.
            pendingTask = Scheduler.scheduleSingle(getController().getUiThread(), new Scheduler.RepeatCallback() {
                @Override
                public boolean call() {
                    getViewContainer().setVisible(LABEL_BUSY, true);
                    return false;
                }
            }, BUSY_DISPLAY_DELAY);

            BonusListener listener = getBonusListener();
            if (listener != null) {
                // The listener gets the boost state as of the tap, read straight from the model
                // rather than from the cached flag.
                listener.onClaimStateChanged(timedBonusManager.getTimedBonusModelsProvider().getModel().getBoosterPercentage() > 0);
            }

            // This state is the completion callback, so the outcome arrives in onComplete or
            // onError.
            timedBonusManager.claimTimedBonus(this, null);
        }
    }

    /**
     * Animation steps arrive here. The named events reveal the booster label, restart the
     * countdown or finish the claim, and any other step below 30 advances the balance count-up.
     */
    @Override
    public void onStep(int step) {
        if (step == ANIM_EVENT_BOOSTED_LABEL_VISIBLE) {
            getViewContainer().setVisible(LABEL_BOOSTER_VALUE, boosted);
        } else if (step == ANIM_EVENT_READY_TO_SHOW_COUNTDOWN) {
            if (countdownTask != null) {
                countdownTask.cancel();
            }
            // A fresh countdown after the claim animation. The old task is cancelled first so two
            // never tick together.
            countdownTask = startCountdown();
            refreshBoostedState();
            updateAmountLabels();
            updateCountdown(totalDuration);
        } else if (step == TimeBonusCoinAnim.TIME_BONUS_ANIM_COMPLETE) {
            // The user data is refetched after the animation, so the counted-up balance gets
            // replaced by the refetched one.
            VoidTask task = AccountLoginHelper.fetchUserId(getController().getNrgsClient(), userModel);
            task.start();

            // The claim count rises only when something was awarded. After onError both values are
            // equal, so a failed claim is not counted.
            if (claimEndTime != claimStartTime) {
                int byteVal = userModel.getTimedBonusClaimCount() + 1;
                userModel.setTimedBonusClaimCount(byteVal);

                // A notification event is dispatched only when the new count is one of the
                // configured reminder counts.
                if (getController().getUserSettings().getNotificationReminderTimedBonusClaims().contains(userModel.getTimedBonusClaimCount())) {
                    getStateContext().getStateMachine().dispatchEvent(IntValue.of(byteVal));
                }
            }

            BonusListener listener = getBonusListener();
            if (listener != null) {
                listener.onBonusTimerState(this, timedBonusManager.getTimedBonusModelsProvider().getModel().getBoosterPercentage() > 0);
            }
        } else if (step < 30) {
            // Linear count-up over 30 steps. With start 1000 and end 1300, step 10 adds 10 × 300 /
            // 30 = 100, giving a balance of 1100, and step 29 gives 1290.
            double progression = (double)(step) * (double)(claimEndTime - claimStartTime);
            progression /= 30.0;

            userModel.setFunMoney((long)((double)claimStartTime + progression));
        }
    }

    private void notifyBalanceChanged() {

        getController().getUiThread().post(new Runnable() {
            @Override
            public void run() {
                BonusListener listener = getBonusListener();
                if (listener != null) {
                    // The balance button's on-screen rectangle is looked up, and the listener is
                    // called only when that rectangle is found.
                    LayoutMetrics metrics = getController().openUpdateAppForced().findRect(UserBar.BUTTON_BALANCE, null);

                    if (metrics != null) {
                        listener.onBalanceChanged(metrics, TimedBonusState.this);
                    }
                }
            }
        });
    }

    /**
     * Called on every claim outcome. It cancels the delayed busy display and hides the label in
     * case it already appeared.
     */
    private void resetBusy() {

        if (pendingTask != null) {
            pendingTask.cancel();
        }

        ItemPublisher publisher = getViewContainer();
        publisher.setVisible(LABEL_BUSY, false);
    }

    @Override
    public void onComplete(int eventId, Object data) {

        resetBusy();

        if (eventId == TimedBonusComponent.TimedBonusActions.CLAIM_TIMED_BONUS) {
            // The balance before the award is captured here, and onStep counts up from it to
            // claimEndTime.
            claimStartTime = userModel.getFunMoney();

            Long amount = null;

            if (data instanceof TimeBonusCollectResponse) {
                amount = ((TimeBonusCollectResponse) data).awardedBonusAmount;
            }

            // When the response is not a TimeBonusCollectResponse or carries no amount, the award
            // counts as 0, so start equals end and onStep's count-up has no effect.
            claimEndTime = claimStartTime + (amount != null ? amount : 0);

            notifyBalanceChanged();
        } else if (eventId == TimedBonusComponent.TimedBonusActions.RESET_TIMED_BONUS) {
            BonusListener listener = getBonusListener();
            if (listener != null) {
                listener.onBonusTimerState(this, timedBonusManager.getTimedBonusModelsProvider().getModel().getBoosterPercentage() > 0);
            }
        }
    }

    @Override
    public void onError(int eventId, int errorCode, String message) {
        resetBusy();

        // Only HTTP 400 or 403 on a claim takes this branch. Any other error shows the button
        // again so the user can retry.
        if ((errorCode == HttpURLConnection.HTTP_BAD_REQUEST && eventId == TimedBonusComponent.TimedBonusActions.CLAIM_TIMED_BONUS) ||
                (errorCode == HttpURLConnection.HTTP_FORBIDDEN && eventId == TimedBonusComponent.TimedBonusActions.CLAIM_TIMED_BONUS)) {
            VoidTask task = AccountLoginHelper.fetchUserId(sessionProvider.getConnection(), userModel);

            // The user refetch and a new login request run together. The error handler reports
            // only failures carrying a UserStateResponse, and the finalizer clears the busy state
            // whatever the outcome.
            ChainableTask.allOf(new ChainableTask[]{
                    task,
                    EurRequestFactory.newLoginRequest(sessionProvider.getConnection(), timedBonusManager),
            }).setErrorHandler((o, e) -> {
                if (o instanceof UserStateResponse) {
                    UserStateResponse playerInfo2 = (UserStateResponse) o;
                    onError(LoginComponent.EventIds.FETCH_USER_DATA, playerInfo2.getStatusCode(), e);
                }
            }).setFinalizer(new Runnable() {
                @Override
                public void run() {
                    resetBusy();
                }
            }).start();

            // Nothing was awarded: the count-up starts and ends at the balance shown, until the refetch brings the server's.
            claimStartTime = claimEndTime = userModel.getFunMoney();
            notifyBalanceChanged();
        } else {
            // The button is shown and enabled again here, undoing what onValueChanged did on the
            // tap.
            getViewBase().setVisible(BUTTON_COLLECT, true);
            getViewBase().setEnabled(BUTTON_COLLECT, true);
        }
    }

    /**
     * outList holds the names of changed properties. A userId change refreshes boost and amount,
     * while interval, amount or end-time changes update the countdown, either now or deferred.
     */
    @Override
    public void collectDependencies(DataModel dataContext, Set<String> outList) {
        if (dataContext instanceof UserModel) {
            if (outList.contains("userId")) {
                refreshBoostedState();
                updateAmountLabels();
            }
        }
        else if (dataContext instanceof TimedBonusModel) {
            if (outList.contains("endTime") || outList.contains("timeBonusAmount") ||
                    outList.contains("timeBonusInterval")) {
                // total duration has changed
                totalDuration = timedBonusManager.getTimedBonusModelsProvider().getModel().getTimeBonusInterval();

                // While a blocking state is current, the update waits in pendingAction until
                // onPause. The return also skips the timeBonusAvailable handling below for this
                // notification.
                if (!canShowBonus()) {
                    synchronized (lock) {
                        pendingAction = new Runnable() {
                            @Override
                            public void run() {
                                onBonusChanged();
                            }
                        };
                        return;
                    }
                } else {
                    onBonusChanged();
                }
            }

            // A newly available bonus restarts the countdown and draws the full interval first.
            if (outList.contains("timeBonusAvailable")) {
                totalDuration = timedBonusManager.getTimedBonusModelsProvider().getModel().getTimeBonusInterval();

                if (countdownTask != null) {
                    countdownTask.cancel();
                }
                countdownTask = startCountdown();
                updateCountdown(totalDuration);
            }
        }
    }

    private boolean canShowBonus() {
        StateBase currentState = getController().getStateMachine2().getCurrentState();
        // With no current state the id is -1, which is then checked against the two blocking keys.
        int currentStateId = currentState != null ? currentState.getStateId() : -1;

        return currentStateId != LobbyNavigator.StateKeys.RACES_SCORE &&
                currentStateId != LobbyNavigator.StateKeys.BOOSTER_ACTIVATED;
    }

    @Override
    public void onFinished() {

    }

    /**
     * For example, 15 gives "+15%".
     */
    private String formatBoost(int percentage) {
        return String.format("+%s%%", String.valueOf(percentage));
    }

    /**
     * The cast requires every event on the subscribed source to be a BoosterManager.Event,
     * otherwise it throws ClassCastException.
     */
    @Override
    public void onChanged(Object event) {
        handleEvent((BoosterManager.Event) event);
    }

    public void handleEvent(BoosterManager.Event event) {
        // Only events about the TimeBonus booster type change the label text, and visibility is
        // left as it is.
        if (event instanceof BoosterManager.AddedEvent) {
            if (((BoosterManager.AddedEvent) event).booster.getType() == Booster.BoosterType.TimeBonus) {
                getViewContainer().publish(LABEL_BOOSTER_VALUE, formatBoost(((BoosterManager.AddedEvent) event).booster.getPercentage()));
            }
        } else if (event instanceof BoosterManager.BoostersEvent) {
            if (((BoosterManager.BoostersEvent) event).boostersByType.containsKey(Booster.BoosterType.TimeBonus)) {
                getViewContainer().publish(LABEL_BOOSTER_VALUE, formatBoost(((BoosterManager.BoostersEvent) event).boostersByType.get(Booster.BoosterType.TimeBonus).getPercentage()));
            }
        } else if (event instanceof BoosterManager.ExpiredEvent) {
            if (((BoosterManager.ExpiredEvent) event).booster.getType() == Booster.BoosterType.TimeBonus) {
                // an expired time bonus booster needs no label update
            }
        }
    }
}
