/*
 * Receives challenge-milestone reward notifications from the event bus, starts a claim for each
 * reward and queues it so that only one reward is on screen at a time. showNextReward fills the
 * reward labels and hands the queued item to the view under PROPERTY_TRIGGER_REWARD_INFO. When the
 * view runs the anim-finished callback, showingReward is cleared and the next queued reward, if
 * any, is shown. When the active challenge is TypeB with a current milestone, a next-milestone
 * panel with a game thumbnail and two buttons can open that game. Tracking is deduplicated by
 * milestone index, and the completed-milestone count is reset at most once per controller.
 */
package unnamed;

import com.ixledor.gta.app.states.StateChallengesInformation;
import com.ixledor.gta.app.states.game.StateGTAGame;
import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.Collections;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * Challenge reward view
 */
public class ChallengeRewardController extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueListener, ValueObserver {

    /**
     * Appended after formatted totals of twist-based goals in buildMilestoneText; the leading
     * space separates it from the number.
     */
    private static final String IMAGE_TWIST_SLOPE = " <image=twist_slope/>";

    /** Values are a queued reward data (object) */
    public static final String PROPERTY_TRIGGER_REWARD_INFO = "reward_info_visible";
    /** Callback called when anim is finished */
    public static final String PROPERTY_ANIM_FINISHED_CALLBACK = "anim_finished_callback";

    /**
     * View element keys used with the facade, publisher, dispatcher and buttons below.
     */
    public static final int LABEL_CHALLENGE_REWARD_HEADER = IdGenerator.nextId();
    public static final int LABEL_CHALLENGE_REWARD_VALUE = IdGenerator.nextId();
    public static final int LABEL_CHALLENGE_NUMBER = IdGenerator.nextId();

    public static final int LABEL_NEXT_MILESTONE_TITLE = IdGenerator.nextId();
    public static final int LABEL_TOTAL_COUNT = IdGenerator.nextId();
    public static final int LABEL_VIP_POINTS = IdGenerator.nextId();
    public static final int LABEL_FREESPINS = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_DURATION = IdGenerator.nextId();

    public static final int BUTTON_PLAY = IdGenerator.nextId();
    public static final int BUTTON_TITLE = IdGenerator.nextId();

    /**
     * All three models are taken from the context's isMuted() in the constructor and never
     * replaced.
     */
    private final ChallengesModel milestoneRepository;
    private final AppStateModel lobbyMessages;
    private final RateAppModel rewardDispatcher;

    /**
     * Created in onAttach, so onAttach must run before onEnter, updateMilestone or
     * updateMilestoneState use it.
     */
    private GameListController thumbsView;

    /**
     * Indicates that reward is shown at this time
     */
    private boolean showingReward;
    /** Currently shown message/reward */
    private ChallengeRewardNotification currentMessage;
    /**
     * Set from finalMilestone in setCurrentMessage and cleared by onChallengeComplete; if still
     * true at onLeave, completion is posted to the lobby message queue instead.
     */
    private boolean challengeComplete;
    /**
     * Snapshot of the TypeB milestone built by updateMilestone, or null; its game is what
     * openMilestoneGame opens and updateMilestoneState compares.
     */
    private StateChallengesInformation.Milestone milestoneInfo;
    /**
     * Recomputed by every showNextReward from the active challenge; true only for TypeB with a
     * current milestone, and it gates both milestone buttons.
     */
    private boolean milestoneActionable;

    /**
     * Adds and polls happen only inside queueLock.
     */
    private Queue<QueuedReward> rewardQueue = new LinkedList<>();
    private final Object queueLock = new Object();

    /**
     * Milestone index of the last tracked event; because it starts at 0, a message whose index is
     * 0 is not tracked until another index has been.
     */
    private int lastMessageId = 0;
    /**
     * Latches once finishOnce has run; it is never cleared.
     */
    private boolean finished = false;

    /**
     * Only ChallengeRewardNotification is handled; other messages are ignored. currentMessage ends
     * up as the latest notification received, which can differ from the reward on screen while
     * earlier ones wait in the queue.
     */
    public void handleMessage(Availability message) {
        if (message instanceof ChallengeRewardNotification) {
            ChallengeRewardNotification reward = (ChallengeRewardNotification) message;
            enqueueReward(reward);
            setCurrentMessage(reward);
            rewardDispatcher.onMilestoneCompleted();
        }
    }

    @Override
    public void onChanged(Object message) {
        // Bus values are cast to Availability; any other type throws ClassCastException here.
        handleMessage((Availability) message);
    }

    /**
     * When lifecycleManaged is true, an event-bus subscription is registered with an EnterLeave
     * lifecycle dispatcher so bus messages reach onChanged; when false, no subscription is made
     * here.
     */
    public ChallengeRewardController(StateBase state, int controllerId, LobbyNavigator context, final Runnable callback, boolean lifecycleManaged) {
        super(state, controllerId, context);

        lobbyMessages = context.isMuted().getAppStateModel();
        rewardDispatcher = context.isMuted().getRateAppModel();

        milestoneRepository = context.isMuted().getChallengesModel();

        // The wrapped completion callback is installed at construction, before attach, so the view
        // can run it for every reward shown.
        getView().putOption(PROPERTY_ANIM_FINISHED_CALLBACK, createCompletionCallback(this, callback));

        if (lifecycleManaged) {
            DispatcherFactory
                    .createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                    .register(new ObservableSubscription<>(getContext().getEventBus(), this));
        }
    }

    @Override
    public void onAttach() {
        super.onAttach();

        final ControllerFacade facade = getView();

        //titles
        facade.setPageTitle(LABEL_CHALLENGE_REWARD_HEADER, getString("loc_challenges_completed_milestone"));

        // Reward and count labels start empty; showNextReward and updateMilestone fill them per
        // reward.
        facade.setPageTitle(LABEL_CHALLENGE_NUMBER, "");

        //reward data
        facade.setItemName(LABEL_CHALLENGE_REWARD_VALUE, "");
        facade.setItemName(LABEL_VIP_POINTS, "");
        facade.setItemName(LABEL_FREESPINS, "");
        facade.setItemName(LABEL_BOOSTER_DURATION, "");
        facade.setItemName(LABEL_TOTAL_COUNT, "");

        facade.setPageTitle(LABEL_NEXT_MILESTONE_TITLE, getString("loc_challenges_next_milestone"));

        facade.logMessage(BUTTON_PLAY, getString("loc_gta_promo_play_now").toUpperCase(), null);
        facade.logMessage(BUTTON_TITLE, "", null);

        {
            AppMvcController context = getContext();
            StateMachine fsm = context.getStateMachine2();
            // Buttons start disabled when the state machine already contains the GAME state;
            // updateMilestoneState later recomputes them.
            setButtonsEnabled(!fsm.containsStateId(LobbyNavigator.StateKeys.GAME));
        }

        // Button presses arrive in onValueChanged.
        getButtons().addListener(this);

        // use the ingame category when shown on top of a game
        ScreenOrigin categoryToShow = getState() instanceof StateGameBase
                ? ScreenOrigin.ChallengesMilestoneReachedIngame
                : ScreenOrigin.ChallengesMilestoneReached;

        // Over a game state (StateGameBase) the thumbnails use the ingame origin, otherwise the
        // lobby one; updateMilestone later sets which game id the list shows.
        thumbsView = new GameListController(
                getState(),
                LobbyNavigator.ComponentKeys.GAME_THUMBS_SINGLE,
                getComponent(),
                getView(),
                categoryToShow,
                true, true);

        addChild(thumbsView);

    }

    @Override
    public void onEnter(int prevStateId, Object arg) {
        super.onEnter(prevStateId, arg);

        // Set on every enter: tapping the thumbnail tracks with GAMEICON and resets the count
        // once; CancelableTask binds the runnable to this controller.
        thumbsView.setCallbacks(
                new CancelableTask(
                        this,
                        new Runnable() {
                            @Override
                            public void run() {
                                sendRewardEvent(RewardTriggerSource.GAMEICON);
                                finishOnce();
                            }
                        }),
                null,
                null
                );
    }

    /**
     * Order matters: resetAndShowNext clears showingReward and may show the next queued reward,
     * setting it true again, in which case finishReward returns early. The caller's callback and
     * challenge completion therefore run only when the queue is empty. Tracking with NONE is
     * skipped if a button or thumbnail already tracked the same index.
     */
    static Runnable createCompletionCallback(final ChallengeRewardController context, final Runnable callback) {

        return new Runnable() {
            @Override
            public void run() {
                LogFacade.info("[Challenge Reward] - (done)");

                context.resetAndShowNext();
                context.finishReward(callback);
                context.sendRewardEvent(RewardTriggerSource.NONE);
                context.finishOnce();
            }
        };
    }

    /**
     * Finish the reward - call the callback and complete the challenge if this was the final milestone
     */
    void finishReward(Runnable callback) {
        if (showingReward) {
            return;
        }

        if (callback != null) {
            callback.run();
        }

        // currentMessage is the latest notification received; only a final milestone leads to the
        // completion screen.
        if (currentMessage != null && currentMessage.finalMilestone) {
            onChallengeComplete();
        }

    }

    /**
     * Called when challenge is complete - displays the next screen
     */
    void onChallengeComplete() {
        LogFacade.info("[Challenge Reward] -\u00a0challenge complete");

        // Cleared before the completion screen opens, so onLeave does not post CHALLENGE_COMPLETE
        // a second time.
        challengeComplete = false;

        LobbyNavigator lo = getComponent();
        lo.openChallengesComplete();

        Challenge current = lo.isMuted().getChallengesModel().getActiveChallenge();
        // After the completion screen opens, the next-milestone panel appears only when the
        // now-active challenge is TypeB.
        boolean showNext = current != null && current.type == Challenge.ChallengeType.TypeB;

        if (showNext) {
            showNextMilestone();
        }
    }

    /**
     * Each element is made visible through the publisher, dispatcher or buttons that own it.
     */
    private void showNextMilestone() {
        getPublisher().setVisible(LABEL_NEXT_MILESTONE_TITLE, true);
        getDispatcher().setVisible(LABEL_TOTAL_COUNT, true);
        getButtons().setVisible(BUTTON_PLAY, true);
        getButtons().setVisible(BUTTON_TITLE, true);

    }


    @Override
    public void onLeave(int nextStateId) {
        super.onLeave(nextStateId);

        // A final milestone that never reached onChallengeComplete is still reported by posting to
        // the LOBBY queue.
        if (challengeComplete) {
            lobbyMessages.postMessageTo(AppStateModel.MessageType.CHALLENGE_COMPLETE, AppStateModel.MessageQueueType.LOBBY);
        }
    }

    /**
     * A null message leaves challengeComplete at its previous value.
     */
    public void setCurrentMessage(ChallengeRewardNotification message) {
        currentMessage = message;
        if (currentMessage != null) {
            challengeComplete = currentMessage.finalMilestone;
        }
    }

    /**
     * Reached from the thumbnail tap, both buttons and the completion callback; only the first
     * call resets the repository's completed-milestone count.
     */
    private void finishOnce() {
        if (!finished) {
            milestoneRepository.resetCompletedMilestoneCount();
            finished = true;
        }
    }

    /**
     * Nothing is sent without a current message and task type. Events are deduplicated by
     * milestone index: after a PLAYBUTTON tap on milestone 3, the completion callback's NONE call
     * for index 3 sends nothing. A final milestone also sends challengeCompleted.
     */
    private void sendRewardEvent(RewardTriggerSource triggerSource) {
        UserAttributeTracker records = getContext().getEventTracker();
        if (currentMessage != null && currentMessage.taskType != null) {
            if (currentMessage.taskMilestoneIndex != lastMessageId) {
                lastMessageId = currentMessage.taskMilestoneIndex; //check to avoid duplicates
                records.track(TrackingEvent.Events.challengeMilestone(
                        currentMessage.taskMilestoneIndex,
                        String.valueOf(currentMessage.challengeId),
                        currentMessage.taskType,
                        triggerSource));
                if (currentMessage.finalMilestone) {
                    records.track(
                            TrackingEvent.Events.challengeCompleted(currentMessage.taskMilestoneIndex, String.valueOf(currentMessage.challengeId), currentMessage.taskType));
                }
            }
        }
    }

    /**
     * toString returns the label, for example GAMEICON gives "Game Icon".
     */
    public static enum RewardTriggerSource {
        NONE("None"),
        GAMEICON("Game Icon"),
        PLAYBUTTON("Play Button"),
        MILESTONE_OBJECTIVE("Milestone Objective");

        private final String label;

        RewardTriggerSource(String label) {
            this.label = label;
        }


        @Override
        public String toString() {
            return label;
        }

    }

    /**
     * Item kept in rewardQueue and handed to the view as the PROPERTY_TRIGGER_REWARD_INFO value.
     */
    public static class QueuedReward {
        public RewardInfo reward;
        public Challenge.ChallengeType challengeType;
        public int milestoneIndex;
        public boolean finalMilestone;
    }

    /**
     * The challenge is looked up by the message's id, falling back to the active challenge. A
     * message without a reward is only logged, but handleMessage still makes it current and
     * notifies rewardDispatcher.
     */
    void enqueueReward(final ChallengeRewardNotification msg) {
        Challenge current = milestoneRepository.getChallengeById(msg.challengeId);
        if (current == null) {
            current = milestoneRepository.getActiveChallenge();
        }

        QueuedReward item = new QueuedReward();
        item.reward = msg.reward;
        item.finalMilestone = msg.finalMilestone;
        // With no challenge found or a null type, the item gets TypeA; a TypeB challenge keeps
        // TypeB.
        item.challengeType = current != null && current.type != null ? current.type : Challenge.ChallengeType.TypeA;
        item.milestoneIndex = msg.taskMilestoneIndex;

        if (item.reward != null) {
            AppMvcController context = getContext();
            // The claim is started before queueing and the reward is shown without waiting for its
            // result. Claim errors are logged; a successful claim reruns the startup logins.
            RewardRequests.createRewardClaimByName(
                    context,
                    item.reward.rewardId,
                    getComponent().getUserProfile().getUserId())
                    .setSuccessHandler(new ValueConsumer<ClaimResult>() {
                        @Override
                        public void accept(ClaimResult x) {
                            AccountLoginHelper.runStartupLogins(getContext());
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object value, String err) {
                            LogFacade.error("[Challenge Reward] - reward claim failed: " + err);
                        }
                    })
                    .start();

            synchronized (queueLock) {
                rewardQueue.add(item);
            }

            // If a reward is already showing, this item waits in the queue until the completion
            // callback calls resetAndShowNext.
            showNextReward();
        } else {
            LogFacade.error("[Challenge Reward] - received invalid message (missing reward)");
        }
    }

    /**
     * The flag must be cleared first, or showNextReward would return immediately.
     */
    private void resetAndShowNext() {
        showingReward = false;
        showNextReward();
    }

    /**
     * Returns null when the queue is empty.
     */
    private QueuedReward pollReward() {
        synchronized (queueLock) {
            return rewardQueue.poll();
        }
    }

    /**
     * Shows the next reward (does not reset "showing"
     */
    private void showNextReward() {
        if (showingReward) {
            return;
        }

        QueuedReward item = pollReward();

        if (item == null) {
            return;
        }

        // Set before the labels are filled, so later calls leave further items queued until reset.
        showingReward = true;

        final RewardInfo value = item.reward;
        final ItemPublisher publisher = getPublisher();
        final ItemEventListener dispatcher = getDispatcher();
        BalanceFormatter f = getContext().getBalanceFormatter();

        // Zero twists shows "-"; any other amount, negative included, is formatted with the twist
        // image.
        String twists = value.twistsAmount != 0 ? String.format("%s <image=twist_slope/>", f.formatBalance(value.twistsAmount, true)) : "-";

        dispatcher.dispatch(LABEL_CHALLENGE_REWARD_VALUE, twists);

        // Indexes of 0 or below give an empty string, which also hides the number label.
        String number = item.milestoneIndex > 0 ? String.valueOf(item.milestoneIndex) : "";

        publisher.publish(LABEL_CHALLENGE_NUMBER, number);
        publisher.setVisible(LABEL_CHALLENGE_NUMBER, !number.isEmpty());

        // For example 50 points gives "<image=vip/> 50"; zero or negative hides the label, as with
        // free spins below.
        String vip = value.vipPointsAmount > 0 ? "<image=vip/> " + value.vipPointsAmount : "";

        dispatcher.dispatch(LABEL_VIP_POINTS, vip);
        dispatcher.setVisible(LABEL_VIP_POINTS, !vip.isEmpty());

        String freespins = value.freeSpinsAmount > 0 ? "<image=free_spins/> " + value.freeSpinsAmount : "";

        dispatcher.dispatch(LABEL_FREESPINS, freespins);
        dispatcher.setVisible(LABEL_FREESPINS, !freespins.isEmpty());

        // The booster line needs a positive duration and a non-null icon name; otherwise it is
        // empty and the label hidden.
        String boosterName = value.boosterDurationMinutes > 0 ? BoosterRewards.getBoosterIconName(value.boosterType) : null;

        String boosterDescription = boosterName == null ? "" : String.format("<image=%s/> %s", boosterName, BoosterRewards.formatBoosterDuration(getContext()
                .getTimeline(), value.boosterDurationMinutes));

        dispatcher.dispatch(LABEL_BOOSTER_DURATION, boosterDescription);
        dispatcher.setVisible(LABEL_BOOSTER_DURATION, !boosterDescription.isEmpty());

        Challenge active = milestoneRepository.getActiveChallenge();
        // Uses the active challenge at show time, not the challenge recorded in the queued item.
        milestoneActionable = active != null && active.currentMilestone != null && Challenge.ChallengeType.TypeB.equals(active.type);

        updateMilestone(active);
        // Runs after milestoneInfo is updated and showingReward is true, both of which the button
        // rule reads.
        updateMilestoneState();

        // The item goes to the view only after every label for it has been set.
        view.putOption(PROPERTY_TRIGGER_REWARD_INFO, item);
    }

    /**
     * Uses the same TypeB-with-current-milestone test as milestoneActionable; otherwise the count
     * text is cleared and milestoneInfo becomes null, while the thumbnail list keeps its earlier
     * ids.
     */
    private void updateMilestone(Challenge active) {
        Challenge.Milestone milestone = null;
        Challenge.ChallengeType type = active != null ? active.type : null;
        Challenge.Milestone actualMilestone = active != null ? active.currentMilestone : null;

        if (actualMilestone != null && Challenge.ChallengeType.TypeB.equals(type)) {
            milestone = actualMilestone;
        }

        String milestoneText = "";

        if (milestone != null) {
            GameListModel filters = ((GameListComponent) getChildAt(GameListComponent.COMPONENT_KEY)).getFilterState();
            // Only the first of the milestone's game ids is looked up in the game list's filter
            // state.
            GameInfo game = milestone.gameIds != null && !milestone.gameIds.isEmpty() ? filters.getGameById(milestone.gameIds.get(0)) : null;
            // The sixth argument is target minus progress, so a target of 100 with progress 40
            // passes 60.
            StateChallengesInformation.Milestone clone = new StateChallengesInformation.Milestone(milestone.order, 0, milestone.kind, milestone.reward, milestone.target, milestone.target - milestone.progress, game, milestone.deadline);

            // The list holds the game's default value when a game was found and is empty
            // otherwise.
            List<Integer> gameIds = clone.game != null ? Collections.singletonList(clone.game.getDefaultValue()) : Collections.<Integer>emptyList();
            thumbsView.setGameIds(gameIds);
            milestoneText = buildMilestoneText(getContext(), clone);
            milestoneInfo = clone;
        } else {
            milestoneInfo = null;
        }

        getDispatcher().dispatch(LABEL_TOTAL_COUNT, milestoneText);
    }

    /**
     * Four goal categories map to text keys; a null or any other category gives an empty string.
     * The text is the localised line with $total_count replaced, a newline, then the game id in
     * linkColor tags, or "-" when there is no game. Twist-based goals get the twist image after
     * the total.
     */
    private static String buildMilestoneText(AppMvcController context, StateChallengesInformation.Milestone milestone) {
        final String total;
        String key = null;

        if (milestone.category != null) {
            switch (milestone.category) {
                case SpinXTimes:
                    key = "loc_challenges_spin_x_times_v3";
                    break;
                case StakeXTwists:
                    key = "loc_challenges_stake_x_twists_v3";
                    break;
                case WinXTimes:
                    key = "loc_challenges_win_x_times_v3";
                    break;
                case WinXTwists:
                    key = "loc_challenges_win_x_twists_v3";
                    break;
            }
        }

        if (key != null) {
            boolean includeSlopes = milestone.category == Challenge.ChallengeGoalType.StakeXTwists || milestone.category == Challenge.ChallengeGoalType.WinXTwists;
            String gameId = milestone.game != null ? milestone.game.getId() : "-";
            String formattedTotal = context.getBalanceFormatter().formatBalance(milestone.total, false);
            total = includeSlopes ? formattedTotal + IMAGE_TWIST_SLOPE : formattedTotal;
            String linkGameId = "<linkColor>" + gameId + "</linkColor>";
            return context.getTimeline().getString(key, new Hashtable<String, String>() {
                {
                    put("$total_count", total);
                }
            }) + "\n" + linkGameId;
        }

        return "";
    }

    @Override
    public void onValueChanged(int key) {
        // Presses are ignored unless milestoneActionable; PLAY tracks PLAYBUTTON and TITLE tracks
        // MILESTONE_OBJECTIVE, then both reset the count once and open the game.
        if (key == BUTTON_PLAY || key == BUTTON_TITLE) {
            if (milestoneActionable) {
                if (key == BUTTON_PLAY) {
                    sendRewardEvent(RewardTriggerSource.PLAYBUTTON);
                } else {
                    sendRewardEvent(RewardTriggerSource.MILESTONE_OBJECTIVE);
                }
                finishOnce();

                openMilestoneGame();
            }
        }
    }

    /**
     * Buttons are disabled first, even when there is no game to open. Inside StateGTAGame the game
     * is switched through handleTimedEvent and the buttons recomputed; otherwise the state machine
     * pops and a BottomHintEvent with the game's default value is dispatched.
     */
    private void openMilestoneGame() {
        setButtonsEnabled(false);

        final GameInfo game = milestoneInfo != null ? milestoneInfo.game : null;

        if (game == null) {
            return;
        }

        StateMachine fsm = getContext().getStateMachine2();

        if (fsm != null) {
            StateBase current = fsm.getCurrentState();
            GameStartModel filters = ((GameListComponent) getChildAt(GameListComponent.COMPONENT_KEY)).getFilterOptions();

            if (current instanceof StateGTAGame) {
                filters.setTriggeredFrom(ScreenOrigin.ChallengesMilestoneReachedIngame);
                StateGTAGame sgb = (StateGTAGame) current;

                sgb.handleTimedEvent(LevelFlag.ofLevel(game.getDefaultValue()), null);
                updateMilestoneState();
            } else {
                fsm.popStateToCategory(-1001, 1212, null);
                filters.setTriggeredFrom(ScreenOrigin.ChallengesMilestoneReached);
                fsm.dispatchEvent(BottomHintEvent.create(game.getDefaultValue()));
            }
        }
    }

    private void setButtonsEnabled(boolean enabled) {
        getButtons().setEnabled(BUTTON_TITLE, enabled);
        getButtons().setEnabled(BUTTON_PLAY, enabled);
    }

    /**
     * Buttons are enabled only while a TypeB reward is showing. With a GAME state, the current
     * slot game must allow closing and the milestone game must differ: milestone game 12 over game
     * 7 enables them, 12 over 12 does not. Without a GAME state any positive id enables them.
     */
    public synchronized void updateMilestoneState() {
        boolean enabled = false;

        // milestone buttons are only enabled while a reward is shown and the milestone game can be opened
        if (milestoneActionable && showingReward) {
            AppMvcController context = getContext();
            StateMachine fsm = context.getStateMachine2();
            if (fsm != null) {
                StateGameBase state = (StateGameBase) fsm.findStateById(LobbyNavigator.StateKeys.GAME);
                GameInfo game = milestoneInfo != null ? milestoneInfo.game : null;
                int milestoneGameId = game != null ? game.getDefaultValue() : -1;

                if (state != null) {
                    GameInfo selectedGame = getComponent().isMuted().getCurrentGameModel().getCurrentGame();
                    int selectedGameId = selectedGame != null ? selectedGame.getDefaultValue() : -1;
                    SlotGameBase contextGame = state.getSlotGame();

                    boolean gameIsSelected = (contextGame != null && contextGame.mayCloseGame());

                    enabled = gameIsSelected && (milestoneGameId > 0 && milestoneGameId != selectedGameId);
                } else {
                    enabled = milestoneGameId > 0;
                }

                // The thumbnail list is refreshed only when a state machine exists.
                thumbsView.refreshItems();
            }
        }

        setButtonsEnabled(enabled);
    }


}
