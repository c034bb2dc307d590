package unnamed;

import com.ixledor.gta.app.states.StateRacesInformation;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Shows the active race of one race type: timer, limits, restrictions, game thumbnails, ranks, and
 * lists of upcoming and completed races.
 */
public class LeaderboardRacePanel extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueListener, ValueObserver
{
  public static final String PROPERTY_SHOW_LIMITS = "property_show_limits";
  public static final String PROPERTY_SHOW_LIMITS_SEPARATOR = "property_show_limit_separator";
  public static final String PROPERTY_SHOW_RESTRICTIONS = "property_show_restrictions";
  public static final String PROPERTY_SHOW_TITLE_ICON = "property_show_title_icon";
  public static final String PROPERTY_HIDE_GAMES = "property_hide_games";
  public static final String PROPERTY_UPDATE_MAIN_LAYOUT = "property_update_layout";
  public static final String PROPERTY_UPDATE_LAYOUT_SIZE = "update layout size";
  public static final String PROPERTY_NO_RACE = "property_no_race";
  public static final String PROPERTY_RACE_TYPE = "propertyRaceType";

  public static final int LABEL_TITLE = IdGenerator.nextId();
  public static final int LABEL_DESC = IdGenerator.nextId();
  public static final int LABEL_GAME_THUMBS = IdGenerator.nextId();
  public static final int LABEL_TIMER_DESC = IdGenerator.nextId();
  public static final int LABEL_TIME_LEFT = IdGenerator.nextId();
  public static final int LABEL_MINIMUM_BET = IdGenerator.nextId();
  public static final int LABEL_LIMIT_SPINS = IdGenerator.nextId();
  public static final int BUTTON_RULES = IdGenerator.nextId();
  public static final int LIST_UPCOMING = IdGenerator.nextId();
  public static final int LIST_COMPLETED = IdGenerator.nextId();
  public static final int LABEL_NO_UPCOMING_RACES = IdGenerator.nextId();
  public static final int LABEL_NO_COMPLETED_RACES = IdGenerator.nextId();

  private LeaderboardRequirementsPanel raceRules;
  private GameListController raceHeader;
  private Long timeLeftSeconds;

  private final Race.RaceType raceType;

  private final RaceModel raceProvider;
  private final RaceListSection upcomingList;
  private final RaceListSection completedList;
  private final RankListController racesRanks;
  private int upcomingLimit;
  private int completedLimit;


  public LeaderboardRacePanel(StateBase parent, int id, LobbyNavigator navigator, Race.RaceType raceType, RaceModel raceProvider)
  {
    super(parent, id, navigator);
    this.raceType = raceType;
    this.raceProvider = raceProvider;
    upcomingList = new RaceListSection(LIST_UPCOMING, getState(), navigator);
    completedList = new RaceListSection(LIST_COMPLETED, getState(), navigator);
    racesRanks = new RankListController(getState(), LobbyNavigator.ComponentKeys.RACES_RANKS, getComponent(), getViewFacade(),
        raceProvider.getActiveRace(this.raceType), raceProvider, navigator.getTimeline().getUserId(),
        true, 1, 4, true);

    AppConfig config = navigator.getController().getUserSettings();
    // Devices below the Slow tier use the smaller "Low" config counts for how many upcoming and
    // ended races are listed.
    boolean lowPerformanceDevice = !DeviceTierClassifier.getCachedTier().isAtLeast(PerformanceTier.Slow);
    upcomingLimit = lowPerformanceDevice ? config.getUpcomingRacesDisplayedLow() : config.getUpcomingRacesDisplayedDefault();
    completedLimit = lowPerformanceDevice ? config.getExpiredRacesDisplayedLow() : config.getExpiredRacesDisplayedDefault();
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
    ControllerFacade controller = getViewFacade();
    controller.setItemName(LABEL_TITLE, null);
    controller.setPageTitle(LABEL_DESC, null);
    controller.setItemName(LABEL_GAME_THUMBS, null);
    controller.setPageTitle(LABEL_TIMER_DESC, getString("loc_leaderboard_ends_in").toUpperCase());
    controller.setPageTitle(LABEL_TIME_LEFT, null);
    controller.setItemName(LABEL_MINIMUM_BET, null);
    controller.setItemName(LABEL_LIMIT_SPINS, null);
    controller.logMessage(BUTTON_RULES, getString("loc_leaderboard_rules").toUpperCase(), null);
    controller.setFlagWithLabel(LIST_COMPLETED, false, "completed races");
    controller.setFlagWithLabel(LIST_UPCOMING, false, "upcoming races");


    // The race type forms part of a lookup key. Locale.ROOT keeps the lowercasing the same on
    // every device locale, so the key always matches.
    String raceTypeName = getString("loc_leaderboards_race_type_" + raceType.toString().toLowerCase(Locale.ROOT));
    controller.setPageTitle(LABEL_NO_UPCOMING_RACES, getString("loc_leaderboard_no_upcoming_race").replace("[race_type]", raceTypeName));
    controller.setPageTitle(LABEL_NO_COMPLETED_RACES, getString("loc_leaderboard_no_completed_race").replace("[race_type]", raceTypeName));

    ListController list = controller.getStore();
    addChild(racesRanks);
    addChild(upcomingList);
    addChild(completedList);
    list.setProvider(LIST_UPCOMING, upcomingList);
    list.setProvider(LIST_COMPLETED, completedList);
    getButtons().addListener(this);

    raceRules = new LeaderboardRequirementsPanel(getState(), LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, getComponent(), getViewFacade(), true, LeaderboardRequirementsPanel.PresentationMode.Popup);
    addChild(raceRules);
    raceHeader = new GameListController(getState(), LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL, getComponent(), getViewFacade(),
        ScreenOrigin.Leaderboards, true, true);
    addChild(raceHeader);

    controller.putOption(PROPERTY_RACE_TYPE, raceType);

  }

  @Override
  public void onEnter2(int parentState, Object options)
  {
    super.onEnter2(parentState, options);
  }

  public void updateHiddenGames()
  {
    RaceModel models = raceProvider;
    if (models != null) {
      Race race = models.getActiveRace(raceType);
      List<Integer> gameIds = (race != null ? race.gameIds : null);
      raceHeader.setGameIds(gameIds);

      // A missing race or an empty id list hides the game thumbnails.
      boolean gamesHidden = (gameIds == null || gameIds.size() == 0);
      getViewFacade().putOption(PROPERTY_HIDE_GAMES, gamesHidden);
    }
  }

  @Override
  public void onInTransitionComplete(int parentState, Object options)
  {
    super.onInTransitionComplete(parentState, options);
    // Cleared so that a value from an earlier visit is not compared against countdowns for the
    // race shown now.
    timeLeftSeconds = null;
    Race race = raceProvider.getActiveRace(raceType);
    // -1 makes updateTimeLeft compute the remainder from race.endTime instead of using an event
    // value.
    updateTimeLeft(race, -1);
    updateRaceDetails(race);
    getButtons().setVisible(BUTTON_RULES, race != null);
    // The tab's views are built by now: the tab display binds them (timer, texts, rules button) to this panel.
    getViewFacade().putOption(StateRacesInformation.PROPERTY_CREATE_TAB_DISPLAY, raceType);
    racesRanks.setSizeChangedCallback(new CancelableDelegate<>(this, new ValueConsumer<Double>()
    {
      @Override
      public void accept(Double newHeight)
      {
        getViewFacade().putOption(PROPERTY_UPDATE_LAYOUT_SIZE, true);
      }
    }));
    raceRules.setHeightListener(new CancelableTask(this, new Runnable()
    {
      @Override
      public void run()
      {
        getViewFacade().putOption(PROPERTY_UPDATE_MAIN_LAYOUT, true);
      }
    }));
    // One task is shared by both sections, so a resize of either list requests a layout size
    // update.
    CancelableTask sizeTask = new CancelableTask(this, new Runnable()
    {
      @Override
      public void run()
      {
        getViewFacade().putOption(PROPERTY_UPDATE_LAYOUT_SIZE, true);
      }
    });
    completedList.setListener(sizeTask);
    upcomingList.setListener(sizeTask);
    updateRaceLists();
  }

  private void updateRaceLists()
  {
    ListController list = getListController();
    populateRaceList(list, upcomingList, raceProvider.getUpcomingRaces(raceType, upcomingLimit), LABEL_NO_UPCOMING_RACES);
    populateRaceList(list, completedList, raceProvider.getEndedRaces(raceType, completedLimit), LABEL_NO_COMPLETED_RACES);
  }

  private void populateRaceList(ListController list, RaceListSection section, List<Race> races, int labelId)
  {
    // The "no races" label shows for a null or empty list. A null list leaves the section's
    // previous items in place.
    getViewFacade().getPresenter().setVisible(labelId, races == null || races.size() == 0);
    if (races != null)
    {
      section.setItems(list, ArrayDataSource.<Race>fromCollection(races));
    }
  }

  @Override
  public void onPostCreateView(int parentState, Object options)
  {
    super.onPostCreateView(parentState, options);
    getApp().getLobbyState().getEventPublisher().subscribe(this);
  }

  @Override
  public void onLeave(int parentState)
  {
    // Removes the race-event listener that onPostCreateView registered.
    super.onLeave(parentState);
    getApp().getLobbyState().getEventPublisher().unsubscribe(this);
  }

  @Override
  public void onChanged(Object event)
  {
    onRaceEvent((LeaderboardManager.LeaderboardEvent) event);
  }

  @Override
  public void onValueChanged(int key)
  {
    if (key == BUTTON_RULES)
    {
      getComponent().openRacesRules(raceProvider.getActiveRace(this.raceType));
    }
  }

  private void updateTimeLeft(Race race, long raceTimeLeft)
  {
    boolean hasRace = race != null;
    // Visibility changes only when race presence changes, and that change triggers a full
    // refreshRace. refreshRace calls back here with the label already matching, so it does not
    // recurse again.
    if (getLabels().isVisible(LABEL_TIME_LEFT) != hasRace)
    {
      getLabels().setVisible(LABEL_TIME_LEFT, hasRace);
      refreshRace();
    }
    if (hasRace)
    {
      // A negative raceTimeLeft means no event value was given. endTime is in milliseconds, so
      // 90500 ms left gives 90 seconds after truncation.
      long secondsLeft = raceTimeLeft >= 0 ? raceTimeLeft : (race.endTime - System.currentTimeMillis()) / 1000;
      getLabels().publish(LABEL_TIME_LEFT, AdvantageHelper.formatLongDuration(secondsLeft,
          getString("loc_days").toUpperCase(), getString("loc_day").toUpperCase(),
          getString("loc_hours_abbrev").toUpperCase(), getString("loc_hour_abbrev").toUpperCase(),
          getString("loc_minutes_abbrev").toUpperCase(), getString("loc_minute_abbrev").toUpperCase(),
          getString("loc_seconds_abbrev").toUpperCase(), getString("loc_second_abbrev").toUpperCase(), true, false, true));
      timeLeftSeconds = secondsLeft;
    }
  }

  private void updateRaceDetails(final Race race)
  {
    final BalanceFormatter formatter = getApp().getBalanceFormatter();
    final LobbyNavigator navigator = getComponent();
    final UserProfile user = navigator.getTimeline();
    final StringLookup lookup = getApp().getStringLookup();

    String title = race != null? RaceUtils.getLocalizedEventType(lookup, race.eventType).toUpperCase() : getString("loc_leaderboard_stay_tuned").toUpperCase();
    String description = race != null
        ? lookup.lookup("loc_leaderboard_winning_players", new Hashtable(){{put("winning_players", formatter.formatBalance(race.rank, false));}})
        : lookup.lookup("loc_leaderboard_no_race_available", new Hashtable(){{put("race_type", RaceUtils.getLocalizedRaceType(lookup, raceType));}});
    ControllerFacade facade = getViewFacade();
    facade.putOption(PROPERTY_NO_RACE, race == null);

    // A race is restricted when the user misses its level (priority above 0) or its tier (status
    // above NONE). Restricted races hide the description and limits and fill the requirements
    // panel instead.
    boolean vipRequirement = race != null && race.priority > 0 && !RaceUtils.meetsLevelRequirement(race, user);
    boolean xpRequirement = race != null && RankTier.NONE.isBelow(race.status) && !RaceUtils.isRaceAvailable(race, user);
    boolean raceRestricted = (vipRequirement || xpRequirement);

    int playableSlots = race != null ? race.gameIds.size() : 0;

    ItemEventListener list = getTextItems();
    list.dispatch(LABEL_TITLE, title);
    list.dispatch(LABEL_GAME_THUMBS, getString("loc_leaderboard_playable_slots").toUpperCase() + " (" + playableSlots + ")");
    ItemPublisher present = getLabels();
    present.publish(LABEL_DESC, description);
    present.setVisible(LABEL_DESC, (race == null || !raceRestricted));
    getViewFacade().putOption(PROPERTY_SHOW_TITLE_ICON, race != null);

    if (race != null)
    {
      // A null default bet counts as 0, which makes the minimum bet 0 and hides its label.
      final int defaultBet = user.getDefaultBetValue()!= null ? user.getDefaultBetValue() : 0;
      long minimumBet = 0;
      if (race.score != null)
      {
        // Minimum bet is the default bet times the race score, truncated. For example, bet 200 and
        // score 1.5 give 300.
        minimumBet = (long)(defaultBet * race.score);
      }

      list.setVisible(LABEL_MINIMUM_BET, minimumBet > 0l);
      String betString = formatter.formatBalance(minimumBet, false);
      list.dispatch(LABEL_MINIMUM_BET, getString("loc_leaderboard_min_bet").toUpperCase() + " " + betString);

      // Only the first MaxSpins reward with a value counts; an unparsable value means no limit
      Long maxSpins = null;
      // Only the first MaxSpins reward with a non-null value is read.
      for (Race.Reward reward : race.rewards)
      {
        if ("MaxSpins".equals(reward.key) && reward.value != null)
        {
          try
          {
            maxSpins = Long.valueOf(reward.value);
          }
          catch (NumberFormatException nfe)
          {
            maxSpins = null;
          }
          break;
        }
      }

      Long runningSpins = null;

      Race.RankEntry rankEntry = race.findRankEntry(getComponent().getTimeline().getUserId());
      if (maxSpins != null)
      {
        // Remaining spins subtract the user's rank entry level. For example, limit 50 and level 12
        // show "38/50". A user with no entry shows "50/50".
        runningSpins = maxSpins - ((rankEntry != null) ? rankEntry.level : 0);
      }

      list.setVisible(LABEL_LIMIT_SPINS, maxSpins != null);
      String spinText = String.format("%s/%s", runningSpins != null ? String.valueOf(runningSpins) : "", maxSpins != null ? String.valueOf(maxSpins) : "");
      list.dispatch(LABEL_LIMIT_SPINS, getString("loc_leaderboard_spins").toUpperCase() + " " + spinText);

      if (raceRestricted)
      {
        raceRules.updateRequirements(race);
      }
    }
    // The separator shows only when both limit labels are visible.
    getViewFacade().putOption(PROPERTY_SHOW_LIMITS_SEPARATOR, list.isVisible(LABEL_MINIMUM_BET) && list.isVisible(LABEL_LIMIT_SPINS));
    getViewFacade().putOption(PROPERTY_SHOW_LIMITS, race != null && (list.isVisible(LABEL_MINIMUM_BET) || list.isVisible(LABEL_LIMIT_SPINS)) && !raceRestricted);
    getViewFacade().putOption(PROPERTY_SHOW_RESTRICTIONS, raceRestricted);
  }

  public void onRaceEvent(LeaderboardManager.LeaderboardEvent event)
  {
    Race race = raceProvider.getActiveRace(raceType);
    if (race != null && event instanceof LeaderboardManager.RaceCountdownEvent) {
      LeaderboardManager.RaceCountdownEvent countdownEvent = (LeaderboardManager.RaceCountdownEvent) event;
      // Only countdowns for the race currently active for this type update the timer.
      if (countdownEvent.race.equals(race))
      {

        long timeLeft = countdownEvent.secondsRemaining;
        // Ticks that isDayChanged rejects, compared with the last shown seconds, are dropped
        // without redrawing the label.
        if (!TimeDiffUtils.isDayChanged(timeLeft * 1000, timeLeftSeconds, false))
        {
          return;
        }

        updateTimeLeft(race, timeLeft);
      }
    } else if (event instanceof LeaderboardManager.RacesChangedEvent)
    {
      refreshRace();
    }
  }

  private void refreshRace()
  {
    Race race = raceProvider.getActiveRace(raceType);
    List<Integer> gameIds = (race != null ? race.gameIds : null);
    raceHeader.updateGameIds(gameIds);
    getViewFacade().putOption(PROPERTY_HIDE_GAMES, gameIds == null || gameIds.size() == 0);
    updateTimeLeft(race, -1);
    updateRaceDetails(race);
    getButtons().setVisible(BUTTON_RULES, race != null);
    updateRaceLists();
    racesRanks.setLeaderboard(race);
  }

  /**
   * Builds race row presenters. A listener set later is pushed to existing presenters and given to
   * any created afterwards.
   */
  static class RaceListSection extends AbstractListPresenter<AppMvcController>
  {
    private final LobbyNavigator session;
    private Runnable listener;

    RaceListSection(int componentId, StateBase parent, LobbyNavigator session)
    {
      super(componentId, parent);
      this.session = session;
    }

    private void setListener(Runnable listener)
    {
      // Locks the same monitor as createPresenter, so a presenter created during this update still
      // receives the new listener.
      synchronized (this)
      {
        this.listener = listener;

        for (Object controller: getChildren())
        {
          if (controller instanceof RaceDetailsController)
          {
            ((RaceDetailsController)controller).setDetailsListener(listener);
          }
        }
      }
    }

    @Override
    public synchronized ViewStateContainer<AppMvcController> createPresenter(ControllerFacade view, Object dataModel, int pos)
    {
      RaceDetailsController presenter = new RaceDetailsController(getState(), view, session, (Race)dataModel);
      presenter.setDetailsListener(listener);
      return presenter;
    }
  }
}
