/*
 * Drives a lobby action bar with items for races, challenges, a seasonal event and video ads.
 * onActivate sets item titles, empties every info label, reads the localized duration words and
 * subscribes this controller to session, lobby and (when a video ad provider is configured) video
 * ad and shop sources. onEnter computes each item's enabled flag and visibility option, then
 * starts a periodic task that alternates the challenge timer and progress display. Later events
 * arrive through onChanged, collectDependencies and onDataChanged and republish labels, while
 * onValueChanged turns a tapped item's message id into a component call. The duration words are
 * only loaded in onActivate, so the countdown formatting depends on onActivate having run first.
 */
package unnamed;

import com.rennonex.app.mvc.components.states.BusyComponentState;

import unnamed.ChallengeManager.*;
import unnamed.LeaderboardManager.*;
import unnamed.VipStatusManager.*;

import java.util.Hashtable;
import java.util.Set;

/**
 * The action bar is responsible for displaying race, challenge and seasonal event information, as well as
 * functionality regarding video ads.
 */
public class ActionBarController extends ComponentWidget<LobbyNavigator, AppMvcController> implements DependencyCollector,
        ValueListener, ValueObserver<Object> {

    /**
     * Carries a VisibilityState from getRacesVisibility, written by onEnter and again by every
     * updateRaces call.
     */
    public static final String PROPERTY_RACES_ENABLED = "property_leaderboards_enabled";

    public static final String PROPERTY_SEASONAL_ENABLED = "property_seasonal_enabled";
    public static final String PROPERTY_CHALLENGES_ENABLED = "property_challenges_enabled";
    /**
     * Set to null in onEnter, then alternately to true and false by the switch animation task.
     */
    public static final String PROPERTY_CHALLENGES_SWITCH_ANIMATION = "property_leaderboard_switch_animation";
    /**
     * Receives the VisibilityState computed by getVideoAdsVisibility on every updateVideoAds call.
     */
    public static final String PROPERTY_VIDEO_ADS_ENABLED = "property_unity_ads_enabled";
    public static final String PROPERTY_VIDEO_ADS_SWITCH_ANIMATION = "property_unity_ads_switch_animation";

    /**
     * Label ids are drawn from IdGenerator when the class initializes. onActivate sets each one to
     * an empty string, and the update methods later publish text to them.
     */
    public static final int LABEL_RACES_ACTIVE = IdGenerator.nextId();
    public static final int LABEL_CHALLENGES_TIME_LEFT = IdGenerator.nextId();
    public static final int LABEL_CHALLENGES_PROGRESS = IdGenerator.nextId();
    public static final int LABEL_MILESTONES = IdGenerator.nextId();

    public static final int LABEL_UNITY_ADS_BONUS = IdGenerator.nextId();

    public static final int LABEL_UNITY_ADS_TIME_LEFT = IdGenerator.nextId();

    public static final int LABEL_UNITY_ADS_COUNTER = IdGenerator.nextId();

    public static final int LABEL_CAMPAIGN_TIME_LEFT = IdGenerator.nextId();
    /**
     * Source of the active challenge read in onEnter and after challenge events, and the basis for
     * both the milestone labels and the switch animation.
     */
    private final ChallengesModel milestoneProvider;
    private final VideoAdsModel videoAdModel;
    /**
     * Non-null only while a periodic switch task is scheduled. Start and stop are synchronized on
     * this controller, and start returns early while a task exists, so at most one task runs at a
     * time.
     */
    private Cancelable animationTask;
    /**
     * Reset to true in onEnter and flipped on each animation run, so it decides which of the two
     * challenge displays the next run selects.
     */
    private boolean showLeaderboard;
    /**
     * Uppercased localized duration words, filled in onActivate and passed to the challenge and
     * video ad countdown formatters.
     */
    private String dayLabel;
    private String daysLabel;
    private String hourLabel;
    private String hoursLabel;
    private String minuteLabel;
    private String minutesLabel;
    private String secondLabel;
    private String secondsLabel;

    /**
     * Each constant receives two fresh ids when the enum initializes. Enum constants are single
     * shared instances, so the enabled flag set through setEnabled is seen by every user of the
     * enum, not only this controller.
     */
    public enum ActionBarItem {
        Races(-1, "loc_races_title"),
        Challenges(1, "loc_challenges_title"),
        SeasonalEvent(-1, "loc_campaign_event"),
        /**
         * Has no text key, so onActivate sets no title for it. onEnter's default branch also
         * disables it and clears its navigator flag.
         */
        RoyalStakeClub(-1, null),
        WatchVideo(1, "loc_watch_video");
        private int position;
        private String textKey;
        private int messageId;
        private int titleId;
        private boolean enabled;

        ActionBarItem(int position, String textKey) {
            this.position = position;
            this.textKey = textKey;
            this.messageId = IdGenerator.nextId();
            this.titleId = IdGenerator.nextId();
            this.enabled = true;
        }

        public void setEnabled(boolean value) {
            this.enabled = value;
        }

        public boolean isEnabled() {
            return this.enabled;
        }

        public int getPosition() {
            return position;
        }

        public int getMessageId() {
            return messageId;
        }

        public int getTitleId() {
            return titleId;
        }

        public String getTextKey() {
            return textKey;
        }

        /** The names the action bar layout uses: slot = position, button = message id, label = title id. */
        public int getSlot() {
            return position;
        }

        public int getButtonId() {
            return messageId;
        }

        public int getLabelId() {
            return titleId;
        }
    }

    public ActionBarController(StateBase state, int nextId, LobbyNavigator screen,
            ChallengesModel milestoneProvider, VideoAdsModel videoAdModel) {
        super(state, nextId, screen);

        this.milestoneProvider = milestoneProvider;
        this.videoAdModel = videoAdModel;
    }

    @Override
    public void onActivate(int id, Object data) {
        // Every ActionBarItem gets an uppercased translated title here unless its text key is
        // null.
        super.onActivate(id, data);

        ControllerFacade view = getView();

        // Setting the titles for items
        for (ActionBarItem item : ActionBarItem.values()) {

            view.logMessage(item.getMessageId(), null, null);
            String textKey = item.getTextKey();
            if (textKey != null) {
                view.setPageTitle(item.getTitleId(), getString(textKey).toUpperCase());
            }
        }

        // Every info label starts empty until an event or update publishes real text for it.
        view.setPageTitle(LABEL_RACES_ACTIVE, "");
        view.setPageTitle(LABEL_MILESTONES, "");
        view.setPageTitle(LABEL_CHALLENGES_TIME_LEFT, "");
        view.setPageTitle(LABEL_CHALLENGES_PROGRESS, "");

        view.setPageTitle(LABEL_CAMPAIGN_TIME_LEFT, "");

        view.setPageTitle(LABEL_UNITY_ADS_BONUS, "");
        view.setPageTitle(LABEL_UNITY_ADS_TIME_LEFT, "");
        view.setPageTitle(LABEL_UNITY_ADS_COUNTER, "");

        view.getNavigation().addObserver(this);
        // Subscriptions that are active between entering and leaving the controller
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave)
                .add(new ObservableSubscription<>(getContext().getSessionController().getEvents(), this))
                .add(new ObservableSubscription<>(getContext().getLobbyState().getObservable(), this));

        // Video ad sources are only attached when a provider is configured. The attachment watches
        // the keys "videoAdAvailable" and "videoAd", the same two keys that collectDependencies
        // checks for.
        if (getContext().getUserSettings().getVideoAdProvider() != AppConfig.VideoAdProvider.OFF) {
            // VIDEO ADS
            DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).add(new ObserverAttachment(videoAdModel, this, "videoAdAvailable", "videoAd"))
                    .add(new ObservableSubscription<>(getContext().getShopState().getEventPublisher(), this));
        }

        // Getting translated time duration labels
        dayLabel = getString("loc_day").toUpperCase();
        daysLabel = getString("loc_days").toUpperCase();
        hourLabel = getString("loc_hour_abbrev").toUpperCase();
        hoursLabel = getString("loc_hours_abbrev").toUpperCase();
        minuteLabel = getString("loc_minute_abbrev").toUpperCase();
        minutesLabel = getString("loc_minutes_abbrev").toUpperCase();
        secondLabel = getString("loc_second_abbrev").toUpperCase();
        secondsLabel = getString("loc_seconds_abbrev").toUpperCase();
    }

    @Override
    public void onResume(int nextId, Object model) {
        super.onResume(nextId, model);

        // Refreshes the active race count text and the races visibility option each time the
        // controller resumes.
        updateRaces(getComponent().getModels().getRaceModel().getActiveRaces().size());
    }

    /**
     * Does nothing unless challenges are fully ON. It starts a task only when none is running and
     * a challenge exists, so repeated calls while a task is active add nothing. The initial flags
     * show the time-left label and hide the progress label, because onEnter has just set
     * showLeaderboard to true.
     */
    private synchronized void startSwitchAnimation(Challenge currentChallenge) {
        // prevent animation if we are not allowed to use challenges
        if (getContext().getUserSettings().getChallengesSupported() != AppConfig.FeatureState.ON) {
            return;
        }

        if (animationTask == null && currentChallenge != null) {
            getItemPublisher().setFlag(LABEL_CHALLENGES_TIME_LEFT, showLeaderboard);
            getItemPublisher().setFlag(LABEL_CHALLENGES_PROGRESS, !showLeaderboard);

            // Every run writes the current showLeaderboard value to the switch option and then
            // flips it. After onEnter the runs therefore put true, false, true and so on, with
            // 5000L as the period argument.
            animationTask = Scheduler.schedulePeriodic(getContext().getInput(), new Scheduler.RepeatCallback() {

                @Override
                public boolean call() {
                    // change the option
                    view.putOption(PROPERTY_CHALLENGES_SWITCH_ANIMATION, showLeaderboard);

                    // switch values for the next run
                    showLeaderboard = !showLeaderboard;
                    return true;
                }
            }, 5000L);
        }
    }

    /**
     * Cancels and drops any running switch task. With clear true it also hides the time-left,
     * progress and milestone labels. onLeave passes false and leaves the flags as they are, while
     * the challenge-events path passes true when no active challenge remains.
     */
    private synchronized void stopSwitchAnimation(boolean clear) {
        if (animationTask != null) {
            animationTask.cancel();
            animationTask = null;
        }

        if (clear) {
            getItemPublisher().setFlag(LABEL_CHALLENGES_TIME_LEFT, false);
            getItemPublisher().setFlag(LABEL_CHALLENGES_PROGRESS, false);
            getItemPublisher().setFlag(LABEL_MILESTONES, false);
        }
    }

    /**
     * Returns only hidden or active. The result is active when the promotion screen is registered,
     * has promotion models, and its model reports a first matching promotion.
     */
    private VisibilityState getSeasonalVisibility() {
        VisibilityState visible = VisibilityState.hidden;
        // Fetch Promotions from the PromoController
        PromotionComponent controller =
                (PromotionComponent) getContext().getScreenProvider().getScreen(PromotionComponent.COMPONENT_KEY);

        PromotionsModel promotions = controller != null && controller.getPromotionModels() != null  ?
                controller.getPromotionModels().getPromotionModel() : null;
        if (promotions != null && promotions.getFirstMatchingPromotion() != null) {
            visible = VisibilityState.active;
        }
        return visible;
    }

    /**
     * When none of the four race kinds (daily, flash, special, weekly) is visible, the result is
     * inactive whatever the feature state is, even OFF. Otherwise TEMPORARY_OFF gives inactive, ON
     * gives active, and any other state gives hidden.
     */
    private VisibilityState getRacesVisibility() {
        VisibilityState visible;
        AppConfig.FeatureState state = getContext().getUserSettings().getRacesSupported();
        boolean isDaily = getContext().getUserSettings().isRaceDailyVisible();
        boolean isFlash = getContext().getUserSettings().isRaceFlashVisible();
        boolean isSpecial = getContext().getUserSettings().isRaceSpecialVisible();
        boolean isWeekly = getContext().getUserSettings().isRaceWeeklyVisible();
        if (!isDaily && !isFlash && !isSpecial && !isWeekly ) {
            visible = VisibilityState.inactive;
        }else {
            switch (state) {
                case TEMPORARY_OFF:
                    visible = VisibilityState.inactive;
                    break;
                case ON:
                    visible = VisibilityState.active;
                    break;
                default:
                    visible = VisibilityState.hidden;
                    break;
            }
        }
        return visible;
    }

    /**
     * Uses the same state mapping as races but has no per-kind check: TEMPORARY_OFF gives
     * inactive, ON gives active, and anything else gives hidden.
     */
    private VisibilityState getChallengesVisibility() {
        VisibilityState visible;
        AppConfig.FeatureState state = getContext().getUserSettings().getChallengesSupported();
        switch (state) {
            case TEMPORARY_OFF:
                visible = VisibilityState.inactive;
                break;
            case ON:
                visible = VisibilityState.active;
                break;
            default:
                visible = VisibilityState.hidden;
                break;
        }
        return visible;
    }

    /**
     * Returns false whenever the provider is OFF. Otherwise the result follows the availability
     * reported by the component's video ads model, not the model passed to the constructor.
     */
    private boolean isVideoAdsEnabled() {
        boolean isVideoAdsEnabled = false;
        VideoAdsModel model = getComponent().getModels().getVideoAdsModel();
        if (getContext().getUserSettings().getVideoAdProvider() != AppConfig.VideoAdProvider.OFF) {
            // is a video ad available?
            isVideoAdsEnabled = model.isVideoAdAvailable();
        }
        return isVideoAdsEnabled;
    }

    /**
     * Returns hidden when video ads are not enabled. With an ad whose count is above 0 it returns
     * active for FYBER or UNITY and hidden for any other provider. A null ad or a count of 0 or
     * less gives inactive; for example, a count of 0 shows the button as inactive.
     */
    private VisibilityState getVideoAdsVisibility() {
        VideoAdsModel model = getComponent().getModels().getVideoAdsModel();
        VideoAd videoAd = model.getVideoAd();

        if (!isVideoAdsEnabled()) {
            return VisibilityState.hidden;
        }

        if (videoAd != null && videoAd.getCount() > 0) {
            switch (getContext().getUserSettings().getVideoAdProvider()) {
                case FYBER:
                case UNITY:
                    return VisibilityState.active;
                default:
                    return VisibilityState.hidden;
            }
        }

        // no video left: visible but not hidden
        return VisibilityState.inactive;
    }

    @Override
    public void onEnter(int nextId, Object model) {
        super.onEnter(nextId, model);

        // Hides the challenge, race and milestone labels before recomputing anything, so nothing
        // from a previous visit stays on screen.
        ItemPublisher itemPublisher = getItemPublisher();
        itemPublisher.setFlag(LABEL_CHALLENGES_TIME_LEFT, false);
        itemPublisher.setFlag(LABEL_CHALLENGES_PROGRESS, false);
        itemPublisher.setFlag(LABEL_RACES_ACTIVE, false);
        itemPublisher.setFlag(LABEL_MILESTONES, false);

        ObservableSource source = getNavigator();

        AppConfig userSettings = getContext().getUserSettings();
        // Setting the status of the actionbar items according to app config
        for (ActionBarItem item : ActionBarItem.values()) {
            switch (item) {
                case Races:
                    // TEMPORARY_OFF still counts as enabled here. The visibility option set just
                    // below is what tells the layout to show the item as inactive.
                    source.setFlag(item.getMessageId(),
                            userSettings.getRacesSupported() != AppConfig.FeatureState.OFF);
                    item.setEnabled(userSettings.getRacesSupported() != AppConfig.FeatureState.OFF);

                    getView().putOption(PROPERTY_RACES_ENABLED, getRacesVisibility());
                    break;
                case Challenges:
                    source.setFlag(item.getMessageId(),
                            userSettings.getChallengesSupported() != AppConfig.FeatureState.OFF);
                    item.setEnabled(userSettings.getChallengesSupported() != AppConfig.FeatureState.OFF);

                    getView().putOption(PROPERTY_CHALLENGES_ENABLED, getChallengesVisibility());
                    break;
                case WatchVideo:
                    // show as visible if we have our feature enabled
                    item.setEnabled(userSettings.getVideoAdProvider() != AppConfig.VideoAdProvider.OFF);
                    updateVideoAds();
                    break;
                case SeasonalEvent:

                    // Repeats the promotion lookup used by getSeasonalVisibility, so the item's
                    // flag and its visibility option agree at this moment.
                    PromotionComponent controller =
                            (PromotionComponent) getContext().getScreenProvider().getScreen(PromotionComponent.COMPONENT_KEY);
                    PromotionsModel promotions = controller != null &&
                            controller.getPromotionModels() != null  ?
                            controller.getPromotionModels().getPromotionModel() : null;

                    boolean enabled = promotions != null && promotions.getFirstMatchingPromotion() != null;
                    // show as visible if we have the feature enabled
                    source.setFlag(item.getMessageId(), enabled);
                    item.setEnabled(enabled);

                    // Handle seasonal visibility.
                    getView().putOption(PROPERTY_SEASONAL_ENABLED, getSeasonalVisibility());

                    break;
                default:
                    source.setFlag(item.getMessageId(), false);
                    item.setEnabled(false);
                    break;
            }
        }

        // Starts the alternation from true and clears the switch option, so the first animation
        // run puts true.
        showLeaderboard = true;
        getView().putOption(PROPERTY_CHALLENGES_SWITCH_ANIMATION, null);

        Challenge currentChallenge = milestoneProvider.getActiveChallenge();

        startSwitchAnimation(currentChallenge);
        updateMilestones(currentChallenge);
    }

    @Override
    public void onLeave(int nextId) {
        super.onLeave(nextId);

        // Only stops the timer; clear is false, so the label flags keep their current state.
        stopSwitchAnimation(false);
    }

    private void showActiveRaces(final int count) {
        // The callback is invoked immediately on the calling thread, so nothing is scheduled and
        // its true return value is unused. For example, a count of 3 passes "3" as
        // active_leaderboards into the translation, while a count of 0 or less clears the label.
        new Scheduler.RepeatCallback() {
            @Override
            public boolean call() {

                if (count > 0) {
                    Hashtable params = new Hashtable();
                    params.put("active_leaderboards", Integer.toString(count));
                    String text = getContext().getTranslator().translate("loc_leaderboard_active", params).toUpperCase();
                    getItemPublisher().publish(LABEL_RACES_ACTIVE, text);
                } else {
                    getItemPublisher().publish(LABEL_RACES_ACTIVE, "");
                }
                return true;
            }
        }.call();
    }

    private void updateRaces(int count) {
        // Text is only published when races are fully ON, so under any other state the label keeps
        // its last text. The visibility option, however, is refreshed on every call.
        if (getContext().getUserSettings().getRacesSupported() == AppConfig.FeatureState.ON) {
            showActiveRaces(count);
        }
        getView().putOption(PROPERTY_RACES_ENABLED, getRacesVisibility());
    }

    @Override
    public void collectDependencies(DataModel model, Set<String> dependencies) {
        // Reacts only to the VideoAdsModel with one of the two keys attached in onActivate. Any
        // other model or key is ignored.
        if (model instanceof VideoAdsModel &&
                (dependencies.contains("videoAdAvailable") || dependencies.contains("videoAd"))) {
            LogFacade.info("VIDEO ADS - ControllerActionBar.notifyChanges there are changes in the model");
            updateVideoAds();
        }
    }

    @Override
    public void onDataChanged(int nextId, Object model) {
        super.onDataChanged(nextId, model);
        updateVideoAds();
    }

    @Override
    public void onValueChanged(int value) {
        // Compares the value against each item's message id. A value matching none of them,
        // including RoyalStakeClub's id, does nothing.
        if (value == ActionBarItem.SeasonalEvent.getMessageId()) {
            getComponent().openCampaignEventOverview();
        } else if (value == ActionBarItem.Races.getMessageId()) {

            // The current state is cast to BusyComponentState, so a current state of any other
            // type throws a ClassCastException here.
            getComponent().showRacesInformation(null, (BusyComponentState) getCurrentState());

        } else if (value == ActionBarItem.Challenges.getMessageId()) {
            getComponent().openChallengesInformation();
        } else if (value == ActionBarItem.WatchVideo.getMessageId()) {
            // Fetches the VIP status first. On success the fetched value is ignored and the video
            // ad is read again; a null ad does nothing, a positive count opens the video ad, and
            // otherwise the limit warning is shown with the ad's limit.
            ResultTask
                    .of(getContext().getShopState().fetchVipStatus())
                    .setSuccessHandler(new ValueConsumer<Object>() {
                        @Override
                        public void accept(Object value) {
                            VideoAd videoAd = getComponent().getModels().getVideoAdsModel().getVideoAd();
                            if (videoAd == null) {
                                return;
                            }

                            if (videoAd.getCount() > 0) {
                                // requirement check is OK, switch to WATCH VIDEO screen
                                getComponent().openVideoAd();

                            } else { // if SHOP count is '0' don't open the WATCH VIDEO screen again
                                getComponent().openVideoLimitWarning(videoAd.getLimit());
                            }
                        }
                    })
                    .setErrorHandler(new ValueCallback() {
                        @Override
                        public void onValue(Object result, String description) {
                            // Only ResponseStatus results produce a dialog. A non-null description
                            // is used as the text, otherwise the resolver is given the status code
                            // and this anonymous callback's class, because this refers to the
                            // callback inside it.
                            if (result instanceof ResponseStatus) {
                                ResponseStatus status = (ResponseStatus) result;
                                StringResolver s = getComponent().getLocalizer();
                                ErrorDialogs.showError(s.resolve(status.getStatusCode()),
                                        description != null ? description : s.resolve(status.getStatusCode(), this.getClass()),
                                        getContext().getTranslator());
                            }
                        }
                    })
                    .start();

        }
    }

    /**
     * Shows milestones only when challenges are active and a challenge exists. The number is the
     * current milestone's order, or the total milestone count once it is finished. The percentage
     * is the floor of progress/target*100, so 45 of 60 gives 75.0, then "75%", and a finished
     * challenge gives "100%". With a target of 0 the division yields Infinity, which casts to
     * Integer.MAX_VALUE, or NaN for 0/0, which casts to 0.
     */
    private void updateMilestones(Challenge currentChallenge) {
        boolean showMilestones = true;

        if (getChallengesVisibility() != VisibilityState.active) {
            showMilestones = false;
        } else {
            showMilestones = currentChallenge != null;

            if (currentChallenge != null) {
                Challenge.Milestone currentMilestone = currentChallenge.currentMilestone;
                final boolean finished = currentMilestone == null;
                final int milestoneNo = finished
                        ? currentChallenge.milestones.size()
                        : currentMilestone.order;
                final int percentage = finished
                        ? 100
                        : (int) Math.floor((double) currentMilestone.progress / (double) currentMilestone.target * 100.0);

                String milestoneNoText = String.valueOf(milestoneNo);
                getItemPublisher().publish(LABEL_MILESTONES, milestoneNoText);

                String percentageText = percentage + "%";
                getItemPublisher().publish(LABEL_CHALLENGES_PROGRESS, percentageText);
            }
        }
        // The milestone flag is set on every path. The progress label's visibility is left to the
        // switch animation.
        getItemPublisher().setFlag(LABEL_MILESTONES, showMilestones);
    }

    /**
     * Formats the remaining seconds with the day words and publishes them only while challenges
     * are active. Otherwise the label is left unchanged.
     */
    private void updateChallengesTimer(long seconds) {
        if (getChallengesVisibility() == VisibilityState.active) {
            String resetText = AdvantageHelper.formatTimestampSeconds(seconds, dayLabel, daysLabel, false);
            getItemPublisher().publish(LABEL_CHALLENGES_TIME_LEFT, resetText);
        }
    }

    @Override
    public void onChanged(Object message) {
        // Dispatches on runtime type to one of three handlers. Any other message type is ignored.
        if (message instanceof LeaderboardEvent) {
            handleLeaderboardEvent((LeaderboardEvent) message);
        } else if (message instanceof VipEvent) {
            handleVideoAdEvent((VipEvent) message);
        } else if (message instanceof ChallengeMessage) {
            handleMilestoneEvent((ChallengeMessage) message);
        }
    }

    private void updateVideoAds() {
        // Unity ADS
        ObservableSource source = getNavigator();
        // Sets the navigator flag from availability alone, while the option set just after also
        // takes the ad count and provider into account.
        source.setFlag(ActionBarItem.WatchVideo.getMessageId(), isVideoAdsEnabled());
        // update the ActionBar visibility for the WATCH VIDEO button
        VisibilityState visible = getVideoAdsVisibility();
        getView().putOption(PROPERTY_VIDEO_ADS_ENABLED, visible);

        VideoAd videoAd = getComponent().getModels().getVideoAdsModel().getVideoAd();
        // A hidden result or a null ad leaves the labels untouched. A negative count matches
        // neither branch, so nothing is published in that case either.
        if (videoAd != null && visible != VisibilityState.hidden) {
            if (videoAd.getCount() > 0) {
                BalanceFormatter formatter = getContext().getBalanceFormatter();
                getItemPublisher().publish(LABEL_UNITY_ADS_TIME_LEFT, formatter.formatBalance(videoAd.getTimeLeft(), false));
                getItemPublisher().publish(LABEL_UNITY_ADS_COUNTER, String.valueOf(videoAd.getCount()));
            } else if (videoAd.getCount() == 0) {
                getItemPublisher().publish(LABEL_UNITY_ADS_COUNTER, "");
                getItemPublisher().publish(LABEL_UNITY_ADS_BONUS, "");
            }
        }
    }

    private void handleVideoAdEvent(VipEvent message) {
        // Level changes and errors trigger a full refresh of the video ad flag, option and labels.
        if (message instanceof VipLevelChangedEvent || message instanceof VipErrorEvent) {
            updateVideoAds();
        }

        if (message instanceof VipCountdownEvent) {
            // The countdown is only published while no ads are left (inactive). It is formatted
            // with each unit's plural word given before its singular word.
            if (getVideoAdsVisibility() == VisibilityState.inactive) {
                VipCountdownEvent countdownEvent = (VipCountdownEvent) message;
                String resetText = AdvantageHelper.formatLongDuration(countdownEvent.secondsRemaining,
                        daysLabel, dayLabel,
                        hoursLabel, hourLabel,
                        minutesLabel, minuteLabel,
                        secondsLabel, secondLabel,
                        true, false, true);

                getItemPublisher().publish(LABEL_UNITY_ADS_TIME_LEFT, resetText);
            }
        }
    }

    private void handleLeaderboardEvent(LeaderboardEvent message) {
        // All three race event types recount the active races from the component's race model.
        if (message instanceof RacesUpdateEvent
                || message instanceof RacesListEvent
                || message instanceof RacesChangedEvent) {

            RaceModel data = getComponent().getModels().getRaceModel();

            updateRaces(data.getActiveRaces().size());
        }
    }

    private void handleMilestoneEvent(ChallengeMessage message) {
        // ChallengeEvent refreshes only the milestone labels, CountdownEvent refreshes only the
        // timer, and the changed, unlocked and progress events also start or stop the switch
        // animation.
        if (message instanceof ChallengeEvent) {
            Challenge currentChallenge = milestoneProvider.getActiveChallenge();

            updateMilestones(currentChallenge);

        } else if (message instanceof CountdownEvent) {
            CountdownEvent e = (CountdownEvent) message;

            updateChallengesTimer(e.seconds);

        } else if (message instanceof ChallengesChangedEvent
                || message instanceof ChallengeUnlockedEvent
                || message instanceof ChallengeProgressEvent) {

            Challenge currentChallenge = milestoneProvider.getActiveChallenge();
            updateMilestones(currentChallenge);

            if (currentChallenge != null) {
                startSwitchAnimation(currentChallenge);
            } else {
                // With no active challenge left, the animation stops and the timer, progress and
                // milestone labels are hidden.
                stopSwitchAnimation(true);
            }
        }
    }

    public enum VisibilityState {
        hidden,
        inactive,
        locked,
        active
    }
}
