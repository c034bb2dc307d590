/*
 * Shows the active challenge in a popup: a countdown label, a list of milestone rows, a rules
 * button and, for TypeA challenges, thumbnails of the games that count toward it. Session events
 * arrive through onChanged, and dispatchEvent routes them to the countdown, milestone-progress or
 * challenge-change handlers. Milestone rows are built once per view creation: refreshMilestones
 * first loads game thumbnails, then rebuildMilestones fills the milestones array, and later events
 * update that array in place. Each reassignment of milestones or milestoneList after construction
 * happens while holding lock, since these callbacks can touch them from different paths.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.app.states.game.StateGTAGame;
import com.rennonex.app.mvc.components.states.StatePopupBase;
import com.rennonex.app.mvc.states.StateMachine;

import java.util.Hashtable;
import java.util.List;

import unnamed.AdvantageHelper;
import unnamed.AppMvcController;
import unnamed.Challenge;
import unnamed.ChallengeManager;
import unnamed.ChallengesModel;
import unnamed.ControllerFacade;
import unnamed.BottomHintEvent;
import unnamed.GameInfo;
import unnamed.GameListComponent;
import unnamed.GameListController;
import unnamed.GameListModel;
import unnamed.GameStartModel;
import unnamed.GameThumbnails;
import unnamed.ErrorCodes;
import unnamed.IdGenerator;
import unnamed.LevelFlag;
import unnamed.LobbyNavigator;
import unnamed.MessageBoxService;
import unnamed.MilestoneController;
import unnamed.ChallengeReward;
import unnamed.RemoteConfigApi;
import unnamed.ScreenOrigin;
import unnamed.ViewStateContainer;
import unnamed.ListController;
import unnamed.AbstractListPresenter;
import unnamed.StateMessage;
import unnamed.StateBase;
import unnamed.ValuePair;
import unnamed.CancelableDelegate;
import unnamed.ValueObserver;
import unnamed.ValueConsumer;
import unnamed.DispatcherFactory;
import unnamed.ObservableSubscription;
import unnamed.ClassNameAbbreviator;

public class StateChallengesInformation extends StatePopupBase<LobbyNavigator, AppMvcController> implements ValueObserver {

  public static final String PROPERTY_GAME_THUMBS_LAYOUT = "property_game_thumbs_layout";
  /**
   * Static, so every instance shares it. It holds the lowest countdown shown so far. The
   * constructor resets it to Long.MAX_VALUE, so the first countdown below that maximum updates the
   * label.
   */
  public static long minTimeRemaining;
  private static final int OPERATION_FETCH_RULES = IdGenerator.next();
  public static final int LABEL_TITLE = IdGenerator.next();
  public static final int LABEL_TIME_REMAINING_HEADER = IdGenerator.next();
  public static final int LABEL_TIME_REMAINING_VALUE = IdGenerator.next();
  public static final int LABEL_NO_CHALLENGE = IdGenerator.next();
  public static final int BUTTON_RULES = IdGenerator.next();
  public static final int LABEL_PARTICIPATING_GAMES = IdGenerator.next();
  public static final int LIST_MILESTONES = IdGenerator.next();
  public static final String PROPERTY_NO_CHALLENGE = "no_challenge_found";
  public static final String PROPERTY_MILESTONES_LIST_UPDATED = "propertyMilestonesListUpdated";
  /**
   * Guards milestones and milestoneList, which event callbacks, thumbnail-loader completion and
   * lifecycle methods all read or replace.
   */
  private final Object lock = new Object();



  /**
   * One row of the milestone list. status and remaining are mutable because refreshMilestones and
   * updateActiveMilestone update existing rows in place instead of rebuilding the array.
   */
  public static class Milestone {
    public static final int MILESTONE_STATUS_COMPLETED = 1;
    public static final int MILESTONE_STATUS_ACTIVE = 0;
    public static final int MILESTONE_STATUS_UPCOMING = 2;

    public final Challenge.ChallengeGoalType category;
    public final ChallengeReward reward;
    public final long total;
    /**
     * Set only for TypeB challenges whose milestone lists at least one game id; otherwise null.
     */
    public GameInfo game;
    public final int milestoneId;
    public int status;
    public final long score;
    public long remaining;


    public Milestone(int milestoneId, int status, Challenge.ChallengeGoalType category,
                     ChallengeReward reward, long total, long remaining, GameInfo game, long score) {
      this.milestoneId = milestoneId;
      this.status = status;
      this.category = category;
      this.reward = reward;
      this.total = total;
      this.remaining = remaining;
      this.game = game;
      this.score = score;
    }

  }

  private ChallengesModel challengeProvider;
  private GameListController gameThumbs;
  private Milestone[] milestones;
  /**
   * Creates a MilestoneController for each row; any item that is not a Milestone gets a null
   * presenter.
   */
  private AbstractListPresenter milestoneList = new AbstractListPresenter(LIST_MILESTONES, this) {
    @Override
    public ViewStateContainer createPresenter(ControllerFacade formatResult, Object itemAt, int position) {
      if(itemAt instanceof Milestone) {
        return new MilestoneController(StateChallengesInformation.this, formatResult, StateChallengesInformation.this.getNavigator(), (Milestone) itemAt);
      }
      return null;
    }
  };

  /**
   * Takes the challenges model from the navigator and subscribes this state, through a lifecycle
   * dispatcher of kind EnterLeave, to the session controller's events, which then reach onChanged.
   */
  public StateChallengesInformation(int customStateId, int allowedInstances, AppMvcController controller, boolean populateOnStart, LobbyNavigator parent) {
    super(customStateId, allowedInstances, controller, populateOnStart, parent);
    challengeProvider = getNavigator().getModels().getChallenges();
    // Because the field is static, this resets the shared minimum for every instance, not just
    // this one.
    minTimeRemaining = Long.MAX_VALUE;
    DispatcherFactory.createLifecycleDispatcher(this, DispatcherFactory.LifecycleEvent.EnterLeave).addSubscription(new ObservableSubscription<>(getController().getSessionController().getEvents(), this));
  }

  @Override
  public void addView(ControllerFacade formatResult) {
    super.addView(formatResult);

    formatResult.setText(LABEL_TITLE, getString("loc_challenges_title"));
    formatResult.setText(LABEL_TIME_REMAINING_HEADER, getString("loc_challenges_time_remaining_header").toUpperCase());
    formatResult.setText(LABEL_TIME_REMAINING_VALUE, "");
    formatResult.setText(LABEL_PARTICIPATING_GAMES, getString("loc_challenges_playable_slots").toUpperCase());
    formatResult.setText(LABEL_NO_CHALLENGE, getString("loc_challenges_not_active"));
    // The no-challenge label starts hidden; onPostCreateView later publishes PROPERTY_NO_CHALLENGE
    // on the view instead of toggling the label here.
    getViewState().getViewContainer().setVisible(LABEL_NO_CHALLENGE, false);
    formatResult.addList(LIST_MILESTONES, false, null);
    // The presenter becomes a child and is registered as the list's presenter, so rows are created
    // through createPresenter.
    addChild(milestoneList);
    formatResult.getStore().setPresenter(LIST_MILESTONES, milestoneList);
    formatResult.addButton(BUTTON_RULES, getString("loc_challenges_rules").toUpperCase(), null);

    formatResult.getEventDispatcher().addListener(this);
    // Thumbnails created while a StateGTAGame is the current state are tagged ChallengesIngame;
    // all others are tagged Challenges.
    final ScreenOrigin origin = getStateMachine().getCurrentState() instanceof StateGTAGame ? ScreenOrigin.ChallengesIngame : ScreenOrigin.Challenges;
    gameThumbs = new GameListController(this, LobbyNavigator.ComponentKeys.GAME_THUMBS_HORIZONTAL, getNavigator(), getViewState().getView(), origin,true, true);
    addChild(gameThumbs);

  }

  @Override
  public void onEnter2(int previousState, Object result) {
    super.onEnter2(previousState, result);
    // When the thumbnail controller reports its layout controller, it is stored on the view under
    // PROPERTY_GAME_THUMBS_LAYOUT; the CancelableDelegate binds the callback to this state.
    gameThumbs.setCallbacks(null, new CancelableDelegate(this, new ValueConsumer<ControllerFacade>() {
      @Override
      public void accept(ControllerFacade controller) {
        getViewState().getView().putOption(PROPERTY_GAME_THUMBS_LAYOUT, controller);
      }
    }), null);
    // The rules button stays disabled until updateRulesButton finds an active challenge with a
    // current milestone.
    getViewState().getViewBase().setEnabled(BUTTON_RULES, false);
  }

  @Override
  public void onPostCreateView(int previousState, Object result) {
    super.onPostCreateView(previousState, result);

    // Dropping the cached rows makes refreshMilestones reload thumbnails and rebuild the list for
    // the new view.
    synchronized (lock) {
      milestones = null;
    }

    // The view receives true under PROPERTY_NO_CHALLENGE when no challenge is active, and
    // milestones are then not loaded at all.
    boolean noChallenge = challengeProvider.getActiveChallenge() == null;
    getViewState().getView().putOption(PROPERTY_NO_CHALLENGE, noChallenge);

    if (!noChallenge) {
      refreshMilestones();
    }
  }

  @Override
  public void openVideoLimitWarning(int layer) {
    super.openVideoLimitWarning(layer);
    // Clearing the rows means the next refreshMilestones rebuilds them from the challenge instead
    // of advancing stale rows.
    synchronized (lock) {
      milestones = null;
    }
  }

  @Override
  public void onRemove(int result) {
    super.onRemove(result);
    synchronized (lock) {
      // Once the presenter is gone, rebuildMilestones, updateActiveMilestone and the LevelFlag
      // handler skip list updates; they check for this under the same lock.
      milestoneList = null;
    }
  }

  @Override
  public void onChanged(Object event) {
    // Any event that is not a ChallengeMessage makes this cast throw ClassCastException.
    ChallengeManager.ChallengeMessage message = (ChallengeManager.ChallengeMessage) event;
    dispatchEvent(message);
  }

  @Override
  public void onValueChanged(int controllerId) {
    if (controllerId == BUTTON_RULES) {
      if ( getNavigator().getModels().getChallenges() != null) {
        final Challenge challenge = getNavigator().getModels().getChallenges().getActiveChallenge();
        // Without an active challenge or a current milestone the click does nothing.
        if (challenge == null || challenge.currentMilestone == null) {
          return;
        }
        // For non-TypeB challenges, the rules come from the category of the row whose milestoneId
        // equals the current milestone's order. For example, current order 2 picks the row with
        // milestoneId 2. If the rows are not built yet, or none matches, no rules are shown.
        if (challenge.type != Challenge.ChallengeType.TypeB) {
          synchronized (lock) {
            if (milestones != null) {
              for (Milestone milestone : milestones) {
                if (milestone.milestoneId == challenge.currentMilestone.order) {
                  showChallengeRules(milestone.category);
                  break;
                }
              }
            }
          }
        } else {
          // TypeB challenges always use the Unknown goal type, whatever the current milestone is.
          showChallengeRules(Challenge.ChallengeGoalType.Unknown);
        }

      }

    } else {
      super.onValueChanged(controllerId);
    }
  }


  @Override
  public void onEvent(StateMessage event) {
    super.onEvent(event);
    // Receive level info messages
    if (event instanceof LevelFlag) {
      LevelFlag value = (LevelFlag) event;
      StateMachine machine = getStateMachine();

      // Only enabled flags are handled; a LevelFlag with enabled false is ignored.
      if (value.enabled) {

        // Row buttons are disabled first, so no further milestone action can start while the popup
        // closes.
        synchronized (lock) {
          if (milestoneList != null) {
            for (Object controller : milestoneList.getChildren()) {
              if (controller instanceof MilestoneController) {
                ((MilestoneController) controller).setButtonsEnabled(false);
              }
            }
          }
        }

        // closeWithResult runs before the state machine is inspected, so the current state read
        // below is taken after this popup has been asked to close.
        closeWithResult(event);
        // The running game's default value is only read when a GAME state is on the machine;
        // otherwise -1 is used. For example, with no game state and requested level 5, -1 differs
        // from 5, so the branch below runs.
        GameInfo currentGame = machine.containsStateId(LobbyNavigator.StateKeys.GAME) ? getNavigator().getModels().getGameModel().getCurrentGame() : null;
        final int gameLevel = currentGame != null ? currentGame.getDefaultValue() : -1;

        // If the requested level equals the running game's default value, nothing more happens
        // after closing.
        if (gameLevel != value.level) {
          StateBase stateBase = machine.getCurrentState();
          GameListComponent component = (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY);
          GameStartModel model = component.getGameStartModel();

          // When a running game is the current state, the level request is forwarded to it with
          // origin ChallengesIngame. Otherwise the current state is popped with
          // BottomHintEvent.create(level) and origin Challenges.
          if (stateBase instanceof StateGTAGame) {
            model.setTriggeredFrom(ScreenOrigin.ChallengesIngame);
            StateGTAGame state = (StateGTAGame) stateBase;
            state.handleTimedEvent(LevelFlag.ofLevel(value.level), null);
          } else {
            model.setTriggeredFrom(ScreenOrigin.Challenges);
            machine.popState(BottomHintEvent.create(value.level));
          }
        }
      }
    }
  }


  /**
   * Runs only when the game list component has a game list. The label shows the number of
   * supported game ids; for example, 4 ids give the localized text followed by " (4)".
   */
  private void updateParticipatingGames(Challenge currentChallenge) {
    GameListComponent component = (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY);
    GameListModel gameList = component.getGameList();

    if (gameList != null) {
      List<Integer> gameIds = currentChallenge.allSupportedGameIds;
      gameThumbs.setGameIds(gameIds);

      final int remaining = gameIds.size();
      getViewState().getViewContainer().updateText(LABEL_PARTICIPATING_GAMES, getString("loc_leaderboard_playable_slots").toUpperCase() + " (" + remaining + ")");
    }

  }

  private void rebuildMilestones(Challenge currentChallenge) {
    synchronized (lock) {

      // The array is replaced, not updated. Rows keep the order of currentChallenge.milestones,
      // and updateActiveMilestone relies on that order when it matches rows to list children by
      // index.
      milestones = new Milestone[currentChallenge.milestones.size()];
      // -1 means there is no current milestone, so no row can become ACTIVE in the loop.
      final int currentMilestone = currentChallenge.currentMilestone != null ? currentChallenge.currentMilestone.order : -1;

      GameListComponent component = (GameListComponent) getComponent(GameListComponent.COMPONENT_KEY);
      GameListModel gameList = component.getGameList();

      for (int i = 0; i < currentChallenge.milestones.size(); i++) {
        Challenge.Milestone milestone = currentChallenge.milestones.get(i);
        int status;

        // Completion is checked first, so a reached target outranks being current. For example,
        // target 10 with progress 10 gives COMPLETED even on the current order; progress 4 on the
        // current order gives ACTIVE; any other order gives UPCOMING.
        if (milestone.progress >= milestone.target) {
          status = Milestone.MILESTONE_STATUS_COMPLETED;
        } else if (milestone.order == currentMilestone) {
          status = Milestone.MILESTONE_STATUS_ACTIVE;
        } else {
          status = Milestone.MILESTONE_STATUS_UPCOMING;
        }

        GameInfo game;

        // Only TypeB milestones get a game: the first id in the milestone's gameIds, looked up in
        // the component's game list.
        if (currentChallenge.type == Challenge.ChallengeType.TypeB
            && milestone.gameIds.size() > 0) {
          game = gameList.getGameById(milestone.gameIds.get(0));
        } else {
          game = null;
        }

        // remaining is target minus progress; for example, 10 - 4 = 6. The last argument, which
        // fills the score parameter, is the milestone's deadline.
        milestones[i] = new Milestone(
            milestone.order,
            status,
            milestone.kind,
            milestone.reward,
            milestone.target,
            milestone.target - milestone.progress,
            game,
            milestone.deadline);
      }

      ViewStateContainer<AppMvcController> bundle = getViewState();
      ListController renderer = bundle != null ? bundle.getViewRenderer() : null;
      ControllerFacade view = bundle != null ? bundle.getView() : null;
      // The list is filled only when a view, a renderer and the presenter all exist; otherwise the
      // array is kept but no rows are shown.
      if (view != null && renderer != null && milestoneList != null) {
        milestoneList.setItems(renderer, milestones);
        // The scroll that follows targets position order - 1 of the current milestone, so order 3
        // scrolls to position 2; without a current milestone it scrolls to the last row.
        view.putOption(PROPERTY_MILESTONES_LIST_UPDATED, null);
        // Scroll to position
        renderer.scrollTo(LIST_MILESTONES, currentChallenge.currentMilestone != null ? currentChallenge.currentMilestone.order - 1 : currentChallenge.milestones.size() - 1);

        // Initialize game thumbnails for type A challenges only
        if (currentChallenge.type == Challenge.ChallengeType.TypeA) {
          updateParticipatingGames(currentChallenge);
        }
      }
    }

  }

  /**
   * Countdown ticks update the time label, ChallengeEvent updates the current row's progress, and
   * unlock or list-change events re-check the active challenge. Other message types are ignored.
   */
  public void dispatchEvent(ChallengeManager.ChallengeMessage event) {
    if (event instanceof ChallengeManager.CountdownEvent) {
      ChallengeManager.CountdownEvent e = (ChallengeManager.CountdownEvent) event;
      updateTimeRemaining(e.seconds);
    } else if (event instanceof ChallengeManager.ChallengeEvent) {
      // Challenge has been updated
      updateActiveMilestone();
    } else if (event instanceof ChallengeManager.ChallengeUnlockedEvent || event instanceof ChallengeManager.ChallengesChangedEvent) {
      onChallengeChanged(challengeProvider.getActiveChallenge());
    }
  }

  private void updateTimeRemaining(long seconds) {
    // The label only moves downward. With 3600 stored, 3599 updates the label and stores 3599,
    // while a later 3700 is ignored.
    if (seconds < minTimeRemaining) {
      minTimeRemaining = seconds;
      // Update time label
      final String time = AdvantageHelper.formatTimestampSeconds(
          seconds,
          getString("loc_day").toUpperCase(),
          getString("loc_days").toUpperCase(),
          false);

      getViewState().getViewContainer().updateText(LABEL_TIME_REMAINING_VALUE, time);

    }
  }

  /**
   * The loss of the active challenge resets the rules button and countdown; a later active
   * challenge lifts a zero minimum. A zero countdown updates the label only if the stored minimum
   * is above zero.
   */
  private void onChallengeChanged(Challenge currentChallenge) {
    // Reset the rules button and the countdown once no challenge is active
    if (currentChallenge == null) {
      updateRulesButton();
      // Passing 0 shows a zero countdown and stores 0, which the else branch later uses to tell
      // that a reset is due.
      updateTimeRemaining(0L);
    } else if (minTimeRemaining == 0L) {
      // Restoring the maximum lets the next countdown event update the label again, whatever its
      // value.
      minTimeRemaining = Long.MAX_VALUE;
    }
  }

  private void showChallengeRules(Challenge.ChallengeGoalType goalType ) {
    // The remote-config key is a fixed prefix joined with the goal type's string form.
    final String key = "challengeRules_V3_" + goalType.toString();
    // Requests the key in the user's language, with English as the second language.
    final String filter = RemoteConfigApi.buildTranslationFilter(getController().isMuted().getLanguage(), "en", key, null, null);

    RemoteConfigApi.fetchTranslationTable(
        getController(),
        filter,
        new ErrorCodes.ResponseCallback<Hashtable<String, Hashtable<String, String>>>() {
          @Override
          public void onResult(int code, Hashtable<String, Hashtable<String, String>> table, Object userData, String errorMessage) {
            // On success the table for the user's language is preferred and the English table is
            // the fallback; a key missing from both leaves contentUrl null.
            if (code == ErrorCodes.ResponseCallback.OK) {
              Hashtable<String, String> translation = table.get(getController().isMuted().getLanguage());
              Hashtable<String, String> fallback = table.get("en");

              String contentUrl = selectRuleText(key, translation, fallback);
              ValuePair<String, String> params = new ValuePair<>("", contentUrl);

              // The webview popup opens only when both values are non-null. Any other outcome,
              // including a failed fetch, falls through to the error box.
              if (params.first != null && params.second != null) {
                getController().getStateMachine2().pushState(LobbyNavigator.StateKeys.GENERIC_WEBVIEW_POPUP, params);
                return;
              }

            }

            // The error text is followed by ClassNameAbbreviator's output for
            // StateGenericWebviewPopup and a closing parenthesis.
            MessageBoxService.builder()
                .setMessage(getString("loc_error_could_not_download_challenge_rules")
                    + ClassNameAbbreviator.abbreviate(StateGenericWebviewPopup.class, " (#")
                    + ")")
                .setTitle(getString("loc_error"))
                .addButton(getString("loc_ok"), -1)
                .show();
          }
        },
        createBusyToken(OPERATION_FETCH_RULES));
  }

  /**
   * Returns the translated text when the user's table has the key, else the English text, else
   * null.
   */
  private String selectRuleText(String key, Hashtable<String, String> translation, Hashtable<String, String> fallback) {
    String contentUrl = null;

    // Try translated version first
    if (translation != null && translation.containsKey(key)) {
      contentUrl = translation.get(key);
    } else if (fallback != null && fallback.containsKey(key)) {
      // Try English
      contentUrl = fallback.get(key);
    }

    return contentUrl;
  }

  private void updateRulesButton() {

    final Challenge currentChallenge = challengeProvider.getActiveChallenge();
    // Enabled only with both an active challenge and a current milestone, the same condition the
    // click handler checks before acting.
    final boolean isEnabled = currentChallenge != null && currentChallenge.currentMilestone != null;

    getViewState().getViewBase().setEnabled(BUTTON_RULES, isEnabled);
  }

  private void refreshMilestones() {
    updateRulesButton();
    final Challenge currentChallenge = challengeProvider.getActiveChallenge();

    synchronized (lock) {
      // With no rows yet, the full build runs; when rows already exist, only their statuses are
      // advanced.
      if (milestones == null) {
        // Nothing is built for a challenge without milestones, so milestones stays null.
        if (currentChallenge == null || currentChallenge.milestones == null || currentChallenge.milestones.size() == 0) {
          return;
        }

        // Rows are built only after thumbnail loading finishes. The challenge captured here is
        // used even if another one becomes active in the meantime.
        Runnable continuance = new Runnable() {
          @Override
          public void run() {
            rebuildMilestones(currentChallenge);
          }
        };

        // TypeB challenges load plain thumbnails for all supported game ids; other types run a
        // series task over the same ids.
        if (currentChallenge.type == Challenge.ChallengeType.TypeB) {
          GameThumbnails.createThumbnailLoader(getController(), currentChallenge.allSupportedGameIds)
              .whenDone(continuance)
              .start();
        } else {
          GameThumbnails.createSeriesTask(getController(), currentChallenge.allSupportedGameIds)
              .whenDone(continuance)
              .start();
        }
      } else {
        if (currentChallenge == null) {
          return;
        }

        final int currentMilestone = currentChallenge.currentMilestone != null ? currentChallenge.currentMilestone.order : -1;
        for (Milestone milestone: milestones) {
          // The row that was ACTIVE becomes COMPLETED, and the row matching the new current order
          // becomes ACTIVE with remaining recomputed from live progress. For example, row 1 ACTIVE
          // and row 2 UPCOMING, with current order 2, total 20 and progress 5, give row 1
          // COMPLETED and row 2 ACTIVE with remaining 15.
          if (milestone.status == Milestone.MILESTONE_STATUS_ACTIVE) {
            milestone.status = Milestone.MILESTONE_STATUS_COMPLETED;
          } else if (milestone.milestoneId == currentMilestone && currentChallenge.currentMilestone != null) {
            milestone.status = Milestone.MILESTONE_STATUS_ACTIVE;
            milestone.remaining = milestone.total - currentChallenge.currentMilestone.progress;
          }

          getViewState().getView().putOption(PROPERTY_MILESTONES_LIST_UPDATED, null);
          getViewState().getViewRenderer().scrollTo(LIST_MILESTONES, currentChallenge.currentMilestone != null ? currentChallenge.currentMilestone.order - 1 : currentChallenge.milestones.size() - 1);
          milestoneList.setItems(getViewState().getViewRenderer(), milestones);
        }
      }
    }

  }

  private void updateActiveMilestone() {
    updateRulesButton();
    Challenge currentChallenge = challengeProvider.getActiveChallenge();
    if (currentChallenge == null || currentChallenge.currentMilestone == null) {
      return;
    }

    final int currentMilestone = currentChallenge.currentMilestone.order;
    synchronized (lock) {

      // Returns silently if rows were not built yet or onRemove has dropped the presenter.
      if (milestones == null || milestoneList == null) {
        // Nothing to update
        return;
      }

      for (int i = 0; i < milestones.length; i++) {
        Milestone milestone = milestones[i];

        // Only the first row with the current order is updated, and its list child at the same
        // index refreshes its labels. This requires the children to be in array order.
        if (milestone.milestoneId == currentMilestone) {
          // For example, total 20 and progress 12 give remaining 8.
          milestone.remaining = milestone.total - currentChallenge.currentMilestone.progress;
          ((MilestoneController) milestoneList.getChildren().get(i)).updateLabels();
          break;
        }
      }
    }
  }

}
