/*
 * Keeps the ChallengesModel in step with server messages and turns its changes into
 * ChallengeMessage events on a private observable. start subscribes to the event bus and to userId
 * changes. A new user id, a refresh message or a broadcast signal then runs a delayed load task. A
 * list response is validated and stored, and it starts a periodic callback that emits countdown,
 * changed and unlocked events. challengesLock guards store access and the cached snapshot.
 * taskLock guards the periodic task handle. A BroadcastMessage cancels the task and saves the
 * current list as the baseline for later comparison.
 */
package unnamed;

import com.ixledor.gta.app.models.AppModelsProvider;
import com.rennonex.app.mvc.components.user.models.UserModelsProvider;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class ChallengeManager implements DependencyCollector, StateMessageListener, ValueObserver {
    private final AppConfig settings;
    private final TaskScheduler scheduler;
    private final AppCheats tracker;
    private final ValueObservable<ChallengeMessage> events;
    private final GameClient playerInfo;
    private final UserModel user;
    private final ChallengesModel store;
    private final GameListModel rules;
    private final ValueObservable<Availability> messageSource;
    /**
     * This is the last list the periodic check saw. It is compared with the store's list to detect
     * changes, and it is written under challengesLock by update and onEvent.
     */
    private List<Challenge> challenges;
    /**
     * Holds the running periodic task. It is null before the first scheduleRefresh and after a
     * BroadcastMessage cancels it.
     */
    private Cancelable refreshTask;
    private final Object challengesLock = new Object();
    private final Object taskLock = new Object();

    public ChallengeManager(AppMvcController controller) {
        scheduler = controller.getScheduler();
        settings = controller.getUserSettings();
        tracker = controller.getPlatformSettings();
        ScreenProvider screens = controller.getScreenProvider();
        UserModelsProvider models = ((UserComponent) screens.getScreen(UserComponent.COMPONENT_KEY))
                .getModelsProvider();
        user = models.getUserModel();
        AppModelsProvider appModels = ((LobbyNavigator) screens.getScreen(LobbyNavigator.COMPONENT_KEY))
                .getModels();
        store = appModels.getChallengesModel();
        rules = ((GameListComponent) screens.getScreen(GameListComponent.COMPONENT_KEY))
                .getFilterState();
        events = new SimpleObservable<>();
        messageSource = controller.getEventBus();
        playerInfo = controller.getViewFactory2();
    }

    public void start() {
        // Subscribes for every feature state except OFF. Refresh tasks are only built when the
        // state is ON, so in any other non-OFF state messages are handled but fetches complete at
        // once.
        if (settings.getChallengesSupported() != AppConfig.FeatureState.OFF) {
            // listen for incoming messages
            messageSource.subscribe(this);
            // and user id changes
            user.addObserver(this, "userId");
        }
    }

    /**
     * Returns an already-completed task unless challenges are ON. Otherwise it returns a task that
     * loads challenges for the current user id and completes immediately after the call. That
     * call's return value is not used here.
     */
    public VoidTask createRefreshListener() {
        if (settings.getChallengesSupported() != AppConfig.FeatureState.ON) {
            return VoidTask.completedSignal();
        }
        return new VoidTask() {
            @Override
            public void process(final Object result) {
                ChallengeUtils.loadChallenges(
                        playerInfo,
                        user.getUserId(),
                        tracker);
                complete();
            }
        };
    }

    public ValueObservable<ChallengeMessage> getEvents() {
        return events;
    }

    void scheduleRefresh() {
        // restart the refresh task
        synchronized (taskLock) {
            // Cancelling the old task first keeps at most one periodic callback alive per manager.
            if (refreshTask != null) {
                refreshTask.cancel();
            }
            refreshTask = Scheduler.schedulePeriodic(scheduler,
                    new Scheduler.RepeatCallback() {
                        @Override
                        public boolean call() {
                            List<Challenge> before;
                            List<Challenge> after;
                            Challenge active;
                            // copy current status
                            synchronized (challengesLock) {
                                before = challenges;
                                after = store.getChallengesList();
                                active = store.getActiveChallenge();
                            }
                            notifyCountdown(active);
                            update(before, after);
                            notifyUnlocked(after);
                            return true;
                        }
                    },
                    new long[] { 1000 });
        }
    }

    // notification logic
    //
    void notifyCountdown(Challenge active) {
        // Remaining time is divided by 1000 and truncated, e.g. 65400 gives 65. A missing active
        // challenge or less than one whole second emits nothing.
        long remainingTime = active != null ? ChallengeUtils.getRemainingTime(active) : 0;
        if (remainingTime / 1000 > 0) {
            events.emit(new CountdownEvent(remainingTime / 1000, active));
        }
    }

    /**
     * The change event goes out before the baseline is replaced, so the next run compares against
     * this run's list.
     */
    void update(List<Challenge> before, List<Challenge> after) {
        // notify listeners
        if (hasChanged(before, after)) {
            events.emit(new ChallengesChangedEvent());
        }
        synchronized (challengesLock) {
            challenges = after;
        }
    }

    /**
     * A null list and an empty list count as the same. For example, before null and after empty
     * gives false, while before null and after with one item gives true.
     */
    static boolean hasChanged(List<Challenge> before, List<Challenge> after) {
        boolean hasChanged;
        if (before == null) {
            hasChanged = after != null && !after.isEmpty();
        } else if (after == null) {
            hasChanged = !before.isEmpty();
        } else {
            hasChanged = differs(before, after);
        }
        return hasChanged;
    }

    /**
     * Lists of different sizes differ. Otherwise every earlier challenge needs an id match in the
     * new list, and that match must be equal. For example, [A id 1] against [A' id 1] with changed
     * progress returns true. Ids are compared with ==.
     */
    static boolean differs(List<Challenge> before, List<Challenge> after) {
        if (before.size() != after.size()) {
            return true;
        }
        for (Challenge challenge : before) {
            boolean matched = false;
            for (Challenge item : after) {
                matched |= challenge.challengeId == item.challengeId;
                if (challenge.challengeId == item.challengeId && !challenge.equals(item)) {
                    return true;
                }
            }
            if (!matched) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps only the challenges that ChallengeUtils accepts against the game list filter state,
     * and logs the rest. A null list is stored as an empty list.
     */
    private void processReceivedChallenges(List<Challenge> received) {
        // client-side validation
        List<Challenge> validated = new ArrayList<>(received != null ? received.size() : 0);
        if (received != null) {
            for (Challenge challenge : received) {
                if (ChallengeUtils.isChallengeClaimable(challenge, rules)) {
                    validated.add(challenge);
                } else {
                    LogFacade.error("[ChallengesMgr] - found invalid challenge: " +
                            (challenge != null ? challenge.toString() : "null"));
                }
            }
        }
        // update our store and send updates, guarded by lock
        List<Challenge> before;
        Challenge active;
        synchronized (challengesLock) {
            // Reading the old list and swapping in the new one happen under one lock, so no
            // periodic check sees the store between the two steps.
            before = store.getChallengesList();
            store.setChallengesList(validated);
            active = store.getActiveChallenge();
        }
        // notify
        notifyCompletedChallenges(before, validated, active);
    }

    // notification logic
    //
    void notifyCompletedChallenges(List<Challenge> before, List<Challenge> after, Challenge active) {
        // Emits progress only when the stored list grew and an active challenge exists. For
        // example, going from 2 to 3 with an active challenge emits one event, and going from 3 to
        // 3 emits none.
        int remaining0 = before != null ? before.size() : 0;
        int remaining1 = after != null ? after.size() : 0;
        if (remaining0 < remaining1 && active != null) {
            events.emit(new ChallengeProgressEvent(active));
        }
    }

    /**
     * Removes at most one expired challenge per call, the first one found, and emits one unlocked
     * event for it. Other expired entries wait for a later call.
     */
    void notifyUnlocked(List<Challenge> after) {
        Challenge unlocked = null;
        if (after != null) {
            synchronized (challengesLock) {
                for (Challenge challenge : after) {
                    if (ChallengeUtils.isChallengeExpired(challenge)) {
                        unlocked = store.removeChallenge(challenge.challengeId);
                        break;
                    }
                }
            }
            if (unlocked != null) {
                events.emit(new ChallengeUnlockedEvent(unlocked));
            }
        }
    }

    // trigger event if progress was made with challenge under (1st) focus
    void notifyChanged(Challenge active, Challenge challenge) {
        // Only an update to the challenge equal to the active one produces an event.
        if (active != null && active.equals(challenge)) {
            events.emit(new ChallengeEvent(challenge));
        }
    }

    /**
     * Mutates the stored milestone in place. When it is marked achieved, the challenge moves to
     * the tier whose order is one higher. If no milestone is found the method returns null, so the
     * caller emits nothing.
     */
    private Challenge applyUserUpdate(ChallengeUserUpdate update) {
        // find associated Challenge
        Challenge challenge = null;
        synchronized (challengesLock) {
            challenge = store.getChallengeById(update.challengeId);
        }
        // locate the Milestone that is being updated
        Challenge.Milestone milestone = ChallengeUtils.findTierById(challenge, update.milestoneId);
        if (milestone != null) {
            // update Milestone progress
            milestone.progress = update.count;
            // move on to the next milestone once this one is achieved
            if (update.achieved) {
                challenge.currentMilestone = ChallengeUtils.findTierByIndex(challenge, milestone.order + 1);
            }
        } else {
            LogFacade.error("[ChallengesMgr] - userUpdateMessage with unknown Challenge/Milestone");
            challenge = null;
        }
        return challenge;
    }

    private void scheduleRefreshDelayed(int delay) {
        // The delay is in milliseconds, and the load task runs on the shared thread pool instead
        // of the caller's thread.
        ResultTask.onExecutor(ExecutorHolder.threadPool,
                createRefreshListener().delay(delay, TimeUnit.MILLISECONDS)).start();
    }

    // ValueObserver
    //
    @Override
    public void onChanged(Object data) {
        // Event bus values are cast to Availability and routed through onMessage.
        onMessage((Availability) data);
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> changedKeys) {
        if (model instanceof UserModel) {
            // Only a non-null new user id triggers a fetch, and the fetch starts with no delay.
            if (changedKeys.contains("userId") &&
                    ((UserModel) model).getUserId() != null) {

                // schedule a fetch
                scheduleRefreshDelayed(0);
            }
        }
    }

    // StateMessageListener
    //
    @Override
    public void onEvent(StateMessage message) {
        // Pausing cancels the periodic check and records the store's list as the baseline. A later
        // response can then report changes made while paused.
        if (message instanceof BroadcastMessage) {
            // stop the refresh task
            synchronized (taskLock) {
                if (refreshTask != null) {
                    refreshTask.cancel();
                    refreshTask = null;
                }
            }
            // remember the current list
            synchronized (challengesLock) {
                challenges = store.getChallengesList();
            }
        } else if (message instanceof BroadcastSignal) {
            // refresh again with no delay
            scheduleRefreshDelayed(0);
        }
    }

    // message handling
    //
    public void onMessage(Availability message) {
        if (message instanceof ChallengeEndedMessage) {
            LogFacade.info("[ChallengesMgr] - received ChallengeEndedMessage");

            List<Challenge> challenges = store.getChallengesList();
            notifyUnlocked(challenges);

        } else if (message instanceof ChallengeRefreshMessage) {
            LogFacade.info("[ChallengesMgr] - received ChallengeRefreshMessage");

            // Server-requested refreshes wait for the delay set in the settings.
            scheduleRefreshDelayed(settings.getChallengesFetchDelay());

        } else if (message instanceof ChallengeUserUpdate) {
            LogFacade.info("[ChallengesMgr] - received ChallengeUserUpdateMessage");

            Challenge challenge = applyUserUpdate((ChallengeUserUpdate) message);
            if (challenge != null) {
                // notify
                Challenge active;
                synchronized (challengesLock) {
                    active = store.getActiveChallenge();
                }
                notifyChanged(active, challenge);
            }

        } else if (message instanceof AtPlayResponse) {
            LogFacade.info("[ChallengesMgr] - received AtPlayQueryResponseMessage");

            // The challenge list is the ChallengesV2 entry of the response map. A missing map or
            // entry leaves the store and the periodic task untouched.
            Hashtable<ChallengeEndpoint, ResponseStatus> map = ((AtPlayResponse) message).dataByType;
            ChallengeListResponse response = map != null
                    ? (ChallengeListResponse) map.get(ChallengeEndpoint.ChallengesV2)
                    : null;
            if (response != null) {
                List<Challenge> challenges = ChallengeUtils.toChallengeList(response);
                processReceivedChallenges(challenges);
                // After a new list is stored, the periodic check restarts from scratch.
                scheduleRefresh();
            }
        }
    }

    // mapped messages
    public static class ChallengeMessage {
    }

    /**
     * Carries no data, so listeners must read the model again to see the new list.
     */
    public static class ChallengesChangedEvent extends ChallengeMessage {
    }

    /**
     * Emitted when the stored list grows while a challenge is active, and it carries that active
     * challenge.
     */
    public static class ChallengeProgressEvent extends ChallengeMessage {
        public final Challenge challenge;

        private ChallengeProgressEvent(Challenge challenge) {
            this.challenge = challenge;
        }
    }

    /**
     * Carries the expired challenge that was just removed from the store.
     */
    public static class ChallengeUnlockedEvent extends ChallengeMessage {
        public final Challenge challenge;

        private ChallengeUnlockedEvent(Challenge challenge) {
            this.challenge = challenge;
        }
    }

    public static class CountdownEvent extends ChallengeMessage {
        private static final boolean LOG_COUNTDOWN_EVENTS = false;
        /**
         * Whole seconds left, truncated from milliseconds.
         */
        public final long seconds;
        public final Challenge challenge;

        private CountdownEvent(long seconds, Challenge challenge) {
            this.seconds = seconds;
            this.challenge = challenge;
        }
    }

    /**
     * Emitted when a user update changes the active challenge.
     */
    public static class ChallengeEvent extends ChallengeMessage {
        public final Challenge challenge;

        private ChallengeEvent(Challenge challenge) {
            this.challenge = challenge;
        }
    }
}
