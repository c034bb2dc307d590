/*
 * Shows the selected race type's status in the sidebar: a header, a countdown or start date, and
 * the game count when this game is not in the race. It also shows a minimum-bet icon, a spins-left
 * icon, a win-streak counter and a requirements panel. setRace, race-list events and profile
 * changes all resolve the race the same way, taking the active race of currentRace or else its
 * next upcoming one. They then call update methods that set text, visibility and facade options.
 * currentRace and that lookup are guarded by lock, while each update method locks the instance
 * itself. longLabels switches between full and short strings.
 */
package unnamed;

import com.ixledor.gta.app.states.game.StateGameBase;

import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * The races information subpanel of the sidebar.
 */
public class RacesSidebarInfo extends ComponentWidget<LobbyNavigator, AppMvcController> implements DependencyCollector, ValueObserver<Object> {

    // Layout.
    public static final String PROPERTY_CENTER_TIME_LABELS = "property_center_timeLabels";
    /**
     * Facade option keys read by the view; PROPERTY_UPDATE_CALLBACK holds the height consumer
     * passed to the constructor.
     */
    public static final String PROPERTY_SHOW_ERROR_ICON = "property_show_error_icon";
    public static final String PROPERTY_SHOW_RESTRICTIONS = "property_show_restrictions";
    public static final String PROPERTY_UPDATE_SPINS_LIMIT_FONT_COLOR = "property_update_spins_limit_font_color";
    public static final String PROPERTY_UPDATE_MAIN_LAYOUT = "property_update_main_layout";
    public static final String PROPERTY_UPDATE_CALLBACK = "property_update_callback";

    /**
     * Widget ids from IdGenerator. LABEL_MINIMUM_BET and LABEL_LIMIT_SPINS are added as icons and
     * toggled through getItemEventListener; the rest go through getItemPublisher.
     */
    public static final int LABEL_DESC = IdGenerator.nextId();
    public static final int LABEL_ERROR = IdGenerator.nextId();
    public static final int LABEL_GAME_THUMBS = IdGenerator.nextId();
    public static final int LABEL_TIMER_DESC = IdGenerator.nextId();
    public static final int LABEL_TIME_LEFT = IdGenerator.nextId();
    public static final int LABEL_MINIMUM_BET = IdGenerator.nextId();
    public static final int LABEL_LIMIT_SPINS = IdGenerator.nextId();
    public static final int LABEL_WIN_STREAK_DESC = IdGenerator.nextId();

    public static final int VALUE_SELECTOR_WIN_STREAK = IdGenerator.nextId();

    /**
     * Set only by setRace; while it is null, the header text names the Flash type.
     */
    private Race.RaceType currentRace;
    /**
     * Seconds left in the active race as last set by updateTimeLabels; it is null until then and
     * serves as the reference value when filtering countdown events.
     */
    private Long remainingSeconds;

    // State references.
    private final UserProfile userState;
    private final RaceModel raceSchedule;
    private final GameInfo raceSettings;
    /**
     * Guards currentRace and the race lookup, while the update methods synchronize on this. Each
     * method shown releases lock before updating, so the two monitors are not held together.
     */
    private final Object lock = new Object();

    // Layout.
    private final boolean longLabels;
    private final String dayLabel;
    private final String daysLabel;
    private final String minBetLabel;

    // Widgets, controllers.
    private LeaderboardRequirementsPanel restrictionsPanel;

    /**
     * state must be a StateGameBase, because the game-event subscription casts it. The
     * subscriptions are registered with a lifecycle dispatcher for the EnterLeave event, and the
     * three labels are localized and uppercased once here.
     */
    RacesSidebarInfo(StateBase state,
                     int parentRef,
                     LobbyNavigator navigator,
                     boolean longLabels,
                     ValueConsumer<Double> realHeightListener) {
        super(state, parentRef, navigator);

        // State references.
        this.userState = navigator.getTimeline();
        this.raceSchedule = navigator.isMuted().getRaceModel();
        this.raceSettings = navigator.isMuted().getCurrentGameModel().getCurrentGame();

        // Layout.
        this.longLabels = longLabels;
        // The height consumer is only stored as a view option; nothing in this class calls it
        // directly.
        view.putOption(PROPERTY_UPDATE_CALLBACK, realHeightListener);

        // Properly update state.
        DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).
                add(new ObservableSubscription<>(getApp().getLobbyState().getEvents(), this)).
                add(new ObserverAttachment(getComponent().getTimeline(), this, "level")).
                add(new ObserverAttachment(getComponent().getTimeline(), this, "vipStatus")).
                add(new ObservableSubscription<>(((StateGameBase) state).getGameEvents(), this));

        // Labels and strings.
        String dayLabel_full = "loc_day";
        String daysLabel_full = "loc_days";
        String minBetLabel_full = "loc_leaderboard_min_bet_not_reached";
        String dayLabel_short = "loc_day_abbr";
        // The short day and days labels use the same key, so collapsed timers read the same for
        // one day or several.
        String daysLabel_short = "loc_day_abbr";
        String minBetLabel_short = "loc_leaderboard_min_bet";

        this.dayLabel = localize(longLabels ? dayLabel_full : dayLabel_short).
                toUpperCase();
        this.daysLabel = localize(longLabels ? daysLabel_full : daysLabel_short).
                toUpperCase();
        this.minBetLabel = localize(longLabels ? minBetLabel_full : minBetLabel_short).
                toUpperCase();
    }

    /**
     * Creates every widget hidden and sets every layout flag to false; nothing shows until setRace
     * or an event runs an update method.
     */
    @Override
    public void initialize() {
        super.initialize();

        // Setup initial labels, flags.
        view.addLabel(RacesSidebarInfo.LABEL_DESC, null);
        view.addLabel(RacesSidebarInfo.LABEL_ERROR, localize("loc_races_not_available"));
        view.addLabel(RacesSidebarInfo.LABEL_GAME_THUMBS, null);
        view.addLabel(RacesSidebarInfo.LABEL_TIMER_DESC, null);
        view.addLabel(RacesSidebarInfo.LABEL_TIME_LEFT, null);
        view.addLabel(RacesSidebarInfo.LABEL_WIN_STREAK_DESC, null);

        view.addIcon(LABEL_MINIMUM_BET, null);
        view.addIcon(LABEL_LIMIT_SPINS, null);

        // Win streak icons.
        view.addValueSelector(VALUE_SELECTOR_WIN_STREAK);
        // The selector range is configured with 0, 5 and 1; updateWinStreak later writes the raw
        // win count into it.
        getValueSelectors().setRange(VALUE_SELECTOR_WIN_STREAK, 0, 5, 1);

        // Requirements widget.
        boolean cacheMeasurement = true;
        LeaderboardRequirementsPanel.PresentationMode presentationMode = longLabels ? LeaderboardRequirementsPanel.PresentationMode.SidebarExpanded : LeaderboardRequirementsPanel.PresentationMode.SidebarCollapsed;
        restrictionsPanel = new LeaderboardRequirementsPanel(getState(), LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, getComponent(), getFacade(), cacheMeasurement, presentationMode);
        // When the requirements panel changes height, the main layout is asked to update through
        // PROPERTY_UPDATE_MAIN_LAYOUT; the task is wrapped in a CancelableTask owned by this
        // widget.
        restrictionsPanel.setHeightListener(new CancelableTask(this, new Runnable() {
            @Override
            public void run() {
                getFacade().putOption(RacesSidebarInfo.PROPERTY_UPDATE_MAIN_LAYOUT, Boolean.valueOf(true));
            }
        }));
        addChild(restrictionsPanel);

        // Restrictions icons.
        getItemEventListener().setVisible(LABEL_MINIMUM_BET, false);
        getItemEventListener().setVisible(LABEL_LIMIT_SPINS, false);

        // Visibility.
        ItemPublisher publisher = getItemPublisher();
        publisher.setVisible(LABEL_ERROR, false);
        publisher.setVisible(LABEL_DESC, false);
        publisher.setVisible(LABEL_GAME_THUMBS, false);
        publisher.setVisible(LABEL_TIMER_DESC, false);
        publisher.setVisible(LABEL_TIME_LEFT, false);
        publisher.setVisible(LABEL_WIN_STREAK_DESC, false);
        getValueSelectors().setVisible(VALUE_SELECTOR_WIN_STREAK, false);

        // Layout properties.
        view.putOption(PROPERTY_SHOW_ERROR_ICON, Boolean.valueOf(false));
        view.putOption(PROPERTY_SHOW_RESTRICTIONS, Boolean.valueOf(false));
        view.putOption(PROPERTY_CENTER_TIME_LABELS, Boolean.valueOf(false));
    }
    
    /**
     * Handles three cases. No race gives the no-race header. An active race gives the ends-in
     * subtitle only in long mode when this game takes part, and otherwise a not-participating
     * header plus the game count. An upcoming race gives a start subtitle and a header that
     * depends on participation. A race that is neither active nor upcoming leaves all texts null
     * and hides those labels.
     */
    private synchronized void updateRaceLabels(Race race) {
        StringLookup strings = getApp().getStrings();
        boolean bAvailable = race != null && race.isActive();
        boolean bUpcoming = race != null && race.isUpcoming();
        boolean bParticipating = race != null && race.includesGame(this.raceSettings);

        final Hashtable<String, String> params = new Hashtable<String, String>() {
            {
                // Falls back to Flash for the race-type parameter while currentRace is still null.
                put("race_type", RaceUtils.getLocalizedRaceType(strings, RacesSidebarInfo.this.currentRace != null?RacesSidebarInfo.this.currentRace:Race.RaceType.Flash));
            }
        };

        String headerText = null;
        String thumbsText = null;
        String headerSubtext = null;
        boolean maybeShowRestrictions = false;

        ItemPublisher publisher = getItemPublisher();

        if (race == null) {
            headerText = strings.lookup("loc_leaderboard_no_race_available_sidebar", params).
                    toUpperCase();
        } else {
            if (bAvailable) {
                headerSubtext = longLabels && bParticipating ? localize("loc_leaderboard_ends_in").toUpperCase() : null;

                if (!bParticipating) {

                    // Not participating.
                    headerText = strings.lookup("loc_leaderoard_game_not_participating", params).
                            toUpperCase();
                    // A race without a game list counts as 0 games; with 3 ids the label reads the
                    // uppercased playable-slots text followed by (3).
                    int gameCount = race.gameIds != null ? race.gameIds.size() : 0;
                    thumbsText = localize("loc_leaderboard_playable_slots").
                            toUpperCase() + " (" + gameCount + ")";

                    // Update labels.
                    publisher.setText(LABEL_GAME_THUMBS, thumbsText.toUpperCase());
                }

                // Restrictions.
                maybeShowRestrictions = hasRestrictions(race);
                // Restrictions are only evaluated for active races, and the panel receives new
                // requirements only when it is about to be shown.
                if (maybeShowRestrictions) {
                    restrictionsPanel.updateRequirements(race);
                }
            } else if (bUpcoming) {

                // Timer.
                headerSubtext = localize("loc_leaderboard_start").
                        toUpperCase();
                headerText = strings.lookup(bParticipating ? "loc_leaderboard_game_in_next_race" : "loc_leaderboard_no_race_available_sidebar", params).
                        toUpperCase();
            }
        }

        // Update labels and their visibility.
        publisher.setText(LABEL_DESC, headerText);
        // The header is shown only in long mode, even when it has text.
        publisher.setVisible(LABEL_DESC, headerText != null && longLabels);
        publisher.setVisible(LABEL_GAME_THUMBS, thumbsText != null);
        publisher.setText(LABEL_TIMER_DESC, headerSubtext);
        publisher.setVisible(LABEL_TIMER_DESC, headerSubtext != null);

        // Restrictions.
        getFacade().putOption(PROPERTY_SHOW_RESTRICTIONS, Boolean.valueOf(maybeShowRestrictions));
    }

    private boolean hasRestrictions(Race race) {
        return hasSpinRestriction(race) || hasBetRestriction(race);
    }

    private boolean hasSpinRestriction(Race race) {
        // A spin restriction needs an active race that includes this game and has positive
        // priority, and applies only while the user fails the level requirement.
        if (race != null && race.includesGame(this.raceSettings) && race.isActive() && race.priority > 0) {
            return !RaceUtils.meetsLevelRequirement(race, getComponent().getTimeline());
        }
        return false;
    }

    private boolean hasBetRestriction(Race race) {
        if (race != null && race.includesGame(this.raceSettings) && race.isActive()) {
            // A bet restriction needs a status above RankTier.NONE and a race that RaceUtils
            // reports as not available to the current profile.
            return RankTier.NONE.isBelow(race.status) && !RaceUtils.isRaceAvailable(race, getComponent().getTimeline());
        }
        return false;
    }

    /**
     * Spins left are the first MaxSpins reward value minus the level in the user's rank entry, or
     * the full limit without an entry. For example, MaxSpins "50" with level 12 gives 38, shown as
     * the localized spins word plus 38 in long mode or just 38 otherwise.
     */
    private void updateSpinsLimit(Race race) {
        synchronized (this) {
            ItemEventListener itemListener = getItemEventListener();
            boolean bAvailable = race != null && race.isActive();
            boolean bParticipating = race != null && race.includesGame(this.raceSettings);

            String labelText = null;
            Long maxSpins = null;
            if (bAvailable && bParticipating) {

                // Spins remaining; only the first usable limit entry counts.
                for (Race.Reward reward : race.rewards) {
                    if ("MaxSpins".equals(reward.key)) {
                        // Null values are skipped, but the first non-null one ends the scan even
                        // if it fails to parse, leaving maxSpins null and the icon hidden.
                        if (reward.value != null) {
                            try {
                                maxSpins = Long.valueOf(reward.value);
                            } catch (NumberFormatException e) {
                                // Ignored.
                            }
                            break;
                        }
                    }
                }

                Race.RankEntry rankEntry = race.findRankEntry(getComponent().getTimeline().getUserId());
                Long spinsRemaining = maxSpins != null ? (maxSpins - ((rankEntry != null) ? rankEntry.level : 0)) : null;

                if (spinsRemaining != null) {
                    labelText = longLabels ? localize("loc_leaderboard_spins").toUpperCase() + " " + spinsRemaining : String.valueOf(spinsRemaining);
                }

                // Update FG color.
                getFacade().putOption(PROPERTY_UPDATE_SPINS_LIMIT_FONT_COLOR, spinsRemaining);

                itemListener.setText(LABEL_LIMIT_SPINS, labelText);
            }
            // Outside an active race that includes this game, maxSpins stays null, so the icon is
            // hidden without its text being changed.
            itemListener.setVisible(LABEL_LIMIT_SPINS, maxSpins!=null);
        }
    }

    /**
     * baseTimestampSequence holds the current bet, taken from getGameTimestamp or from an
     * UpdatedBetEvent. The minimum is the race score times the profile's minimum bet, truncated to
     * long, and the icon shows only when that minimum exceeds the bet. For example, score 2.5 and
     * minimum bet 40 give 100, shown at a bet of 50 and hidden at 120.
     */
    private void updateMinBet(Race race, long baseTimestampSequence) {
        synchronized (this) {
            ItemEventListener itemListener = getItemEventListener();
            boolean bAvailable = race != null && race.isActive();
            boolean bParticipating = race != null && race.includesGame(this.raceSettings);
            // A bet of 0 or less, an active restriction, or a race without this game hides the
            // icon at once, so it never shows alongside the restrictions panel.
            boolean miniBetVisible = bAvailable && bParticipating && baseTimestampSequence > 0L && !hasRestrictions(race);

            if (miniBetVisible) {
                String labelText;

                // Restrictions.
                BalanceFormatter formatter = getApp().getBalanceFormatter();
                int bet = userState.getMinBetValue() != null ? userState.getMinBetValue() : 0;
                long minimumBet = race.score != null ? (long)(race.score * (double)bet) : 0L;

                miniBetVisible = minimumBet > baseTimestampSequence;
                labelText = formatter.formatBalance(minimumBet, false);

                // The formatted amount and the label share one icon text on two lines.
                itemListener.setText(LABEL_MINIMUM_BET, String.format("%s\n%s", labelText, this.minBetLabel));
            }
            itemListener.setVisible(LABEL_MINIMUM_BET, miniBetVisible);
        }
    }

    /**
     * Only WinStreak and WinXStreak races that are active and include this game show the counter.
     * Wins come from the user's rank entry, or 0 without one. Three wins read 3x in short mode,
     * while long mode shows the event type name and the selector holds the count.
     */
    private synchronized void updateWinStreak(Race race) {
        boolean bAvailable = race != null && race.isActive();
        boolean bParticipating = race != null && race.includesGame(this.raceSettings);
        boolean bWinStreak = bAvailable && bParticipating && (Race.EventType.WinStreak.equals(race.eventType) || Race.EventType.WinXStreak.equals(race.eventType));

        // Text.
        if (bWinStreak) {
            Race.RankEntry rankEntry = race.findRankEntry(getComponent().getTimeline().getUserId());
            int wins = rankEntry != null ? rankEntry.wins : 0;

            // Set text.
            String labelText = longLabels ? RaceUtils.getLocalizedEventType(getApp().getStrings(), race.eventType).toUpperCase() : wins + "x";
            getItemPublisher().setText(LABEL_WIN_STREAK_DESC, labelText);

            // Special icons.
            getValueSelectors().setValue(VALUE_SELECTOR_WIN_STREAK, wins);
        }

        // Visibility.
        getItemPublisher().setVisible(LABEL_WIN_STREAK_DESC, bWinStreak);
        getValueSelectors().setVisible(VALUE_SELECTOR_WIN_STREAK, bWinStreak);
    }

    /**
     * A negative seconds argument recomputes the time left from race.endTime; an end 90,000 ms
     * from now gives 90. Upcoming races show their start as a short date range instead, and only
     * that case asks for centred labels, and only in long mode.
     */
    private synchronized void updateTimeLabels(Race race, long seconds) {
        boolean bAvailable = race != null && race.isActive();
        boolean bParticipating = race != null && race.includesGame(this.raceSettings);
        boolean bUpcoming = race != null && race.isUpcoming();
        boolean shouldCenterLabels = false;

        // Text.
        String timeText = null;
        if (bAvailable) {
            this.remainingSeconds = seconds < 0L ? (race.endTime - System.currentTimeMillis()) / 1000L : seconds;
            timeText = AdvantageHelper.formatTimestampSeconds(Long.valueOf(this.remainingSeconds), this.dayLabel, this.daysLabel, false);
        } else if (bUpcoming) {
            timeText = DateUtils.formatDateRange(new Date(race.startTime), DateFormatting.DateStyle.SHORT, DateFormatting.DateStyle.SHORT);
            shouldCenterLabels = true;
        }

        // Visibility.
        boolean labelsVisible = race != null && (bAvailable && bParticipating || bUpcoming);
        getItemPublisher().setText(LABEL_TIME_LEFT, timeText);
        getItemPublisher().setVisible(LABEL_TIME_LEFT, labelsVisible);
        getFacade().putOption(PROPERTY_CENTER_TIME_LABELS, Boolean.valueOf(shouldCenterLabels && this.longLabels));
    }

    /**
     * Changes the race type. Updates strings, icons, timer, win streak, spins remaining.
     * @param raceType The current race type.
     */
    public void setRace(Race.RaceType raceType) {
        // The currentRace write and the race lookup happen together under lock, then the five
        // updates run outside it; -1 makes updateTimeLabels compute the time left itself.
        Race race;
        synchronized (this.lock) {
            this.currentRace = raceType;
            race = findRace(this.currentRace);
        }

        // Labels.
        updateRaceLabels(race);
        updateTimeLabels(race, -1L);
        updateMinBet(race, getGameTimestamp());
        updateWinStreak(race);
        updateSpinsLimit(race);
    }

    /**
     * Returns the open game's tracked bet truncated to a long. It returns 0 when the state is not
     * a StateGameBase, the provider is null or no bet is tracked, and 0 keeps the minimum-bet icon
     * hidden.
     */
    private long getGameTimestamp() {
        StateBase currentState = getState();
        SlotGameBase gameProvider = currentState instanceof StateGameBase ? ((StateGameBase) currentState).openConsentReminder() : null;
        Double timestampSequence = gameProvider!=null?gameProvider.getGameAnalytics().getTracker().bet:null;
        return timestampSequence!=null?Long.valueOf(timestampSequence.longValue()):0L;
    }

    /**
     * Prefers the active race of the given type, else the first upcoming race, else null. The
     * upcoming lookup reads the currentRace field, which is the argument at every call shown.
     */
    private Race findRace(Race.RaceType raceType) {
        Race race = this.raceSchedule.getActiveRace(raceType);
        if (race != null) {
            return race;
        } else {
            List<Race> upcomingRaces = this.raceSchedule.getUpcomingRaces(this.currentRace, 1);
            return upcomingRaces != null && !upcomingRaces.isEmpty()?upcomingRaces.get(0):null;
        }
    }

    @Override
    public void onChanged(Object event) {
        // Event types other than these two are ignored.
        if (event instanceof LeaderboardManager.LeaderboardEvent) {
            onRaceEvent((LeaderboardManager.LeaderboardEvent) event);
        } else if (event instanceof StateGameBase.GameEvent) {
           onGameEvent((StateGameBase.GameEvent) event);
        }
    }

    /**
     * Countdown events for the active race refresh the time label only when TimeDiffUtils reports
     * a change against remainingSeconds. A race-list change reruns every update like setRace, even
     * with a null race, which hides everything. Details and top-ten events use their own race, if
     * it has the current type, is active and includes this game, and refresh only the win streak
     * and spins.
     */
    private void onRaceEvent(LeaderboardManager.LeaderboardEvent event) {
        Race race;
        synchronized (this.lock) {
            race = findRace(this.currentRace);
        }

        if (race != null && race.isActive() && event instanceof LeaderboardManager.RaceCountdownEvent) {
            LeaderboardManager.RaceCountdownEvent countdown = (LeaderboardManager.RaceCountdownEvent) event;
            if (countdown.race.equals(race)) {
                long seconds = countdown.secondsRemaining;

                // Avoid unnecessary updates by checking for modifications.
                if (TimeDiffUtils.isDayChanged(seconds * 1000L, this.remainingSeconds, false)) {
                    updateTimeLabels(race, seconds);
                }
            }
        } else if (event instanceof LeaderboardManager.RacesChangedEvent) {

            // Update labels.
            updateRaceLabels(race);
            updateTimeLabels(race, -1L);
            updateMinBet(race, getGameTimestamp());
            updateWinStreak(race);
            updateSpinsLimit(race);
        } else if (event instanceof LeaderboardManager.RaceDetailsEvent || event instanceof LeaderboardManager.RacesTopTenEvent) {

            Race eventRace = ((LeaderboardManager.RaceEvent) event).race;
            if (eventRace != null && eventRace.raceType.equals(this.currentRace) && eventRace.isActive() && eventRace.includesGame(this.raceSettings)) {
                updateWinStreak(eventRace);
                updateSpinsLimit(eventRace);
            }
        }
    }

    /**
     * Only bet changes matter; the event's amount is used as the bet when rechecking the
     * minimum-bet icon.
     */
    private void onGameEvent(StateGameBase.GameEvent event) {
        if (event instanceof StateGameBase.UpdatedBetEvent) {
            Race race;
            synchronized (this.lock) {
                race = findRace(this.currentRace);
            }

            // Update mini-bet restriction.
            updateMinBet(race, ((StateGameBase.UpdatedBetEvent) event).amount);
        }
    }

    /**
     * On a level or vipStatus change, the restrictions are recomputed and the panel updated. The
     * minimum-bet icon is then rechecked, since it hides while any restriction holds.
     */
    @Override
    public void collectDependencies(DataModel state, Set<String> propertyNames) {
        if (state instanceof UserProfile && (propertyNames.contains("level") || propertyNames.contains("vipStatus"))) {
            Race race;
            synchronized (this.lock) {
                race = findRace(this.currentRace);
            }

            boolean spinRestriction = hasSpinRestriction(race);
            boolean betRestriction = hasBetRestriction(race);
            boolean maybeShowRestrictions = spinRestriction || betRestriction;
            if (maybeShowRestrictions) {
                restrictionsPanel.updateRequirements(race);
            }
            getFacade().putOption(PROPERTY_SHOW_RESTRICTIONS, Boolean.valueOf(maybeShowRestrictions));

            updateMinBet(race, getGameTimestamp());
        }
    }
}
