/*
 * Shows a popup after a level-up. It plays a sound chosen at construction, animates the level and
 * bonus, then offers a claim button and, when allowed, a follow-up view for setting a new max bet.
 * onEnter2 stores the CampaignMessage, hides every label and button, and observes the profile's
 * level key until onExit. onPostCreateView posts ANIM_POPUP, whose callback runs animateLevelUp;
 * its progress animation ends in showMaxBetReward, which reveals the claim button. Claiming runs
 * or skips a bonus claim, then either switches to the max bet view or closes. From that view, both
 * close and set-new-max-bet run game launch dependencies before closing.
 */
package com.ixledor.gta.app.states;

import com.ixledor.gta.app.states.game.StateGameBase;
import com.rennonex.app.mvc.components.states.StatePopupBase;

import java.util.Set;

import unnamed.AnimationSink;
import unnamed.AppConfig;
import unnamed.AppMvcController;
import unnamed.SoundPlayer;
import unnamed.BalanceFormatter;
import unnamed.BonusUtils;
import unnamed.CampaignMessage;
import unnamed.ClaimableBonusModel;
import unnamed.ControllerFacade;
import unnamed.CurrentGameModel;
import unnamed.DataModel;
import unnamed.DependencyCollector;
import unnamed.ErrorDialogs;
import unnamed.GameInfo;
import unnamed.GameLaunchDependencies;
import unnamed.IdGenerator;
import unnamed.ItemPublisher;
import unnamed.LevelUpModel;
import unnamed.LogFacade;
import unnamed.LobbyNavigator;
import unnamed.ObservableSource;
import unnamed.UserProfile;
import unnamed.ResponseStatus;
import unnamed.StringResolver;
import unnamed.ValueCallback;
import unnamed.ValueConsumer;
import unnamed.VisibilityState;
import unnamed.VoidTask;

/**
 * Shown after hitting a new level.
 */
public class StateLevelUpBonus extends StatePopupBase<LobbyNavigator, AppMvcController> implements DependencyCollector {

  // Animations
  public static final int ANIM_POPUP = IdGenerator.nextId();
  /**
   * ANIM_TWISTS is posted in showMaxBetReward without a callback. ANIM_SWITCH_TO_MAXBET_VIEW is
   * posted with a callback that builds the max bet view.
   */
  public static final int ANIM_TWISTS = IdGenerator.nextId();
  public static final int ANIM_SWITCH_TO_MAXBET_VIEW = IdGenerator.nextId();

  public static final int LABEL_LEVEL_HEADER = IdGenerator.nextId();
  public static final int LABEL_LEVEL_VALUE = IdGenerator.nextId();
  public static final int LABEL_TWISTS = IdGenerator.nextId();
  public static final int LABEL_WELL_DONE = IdGenerator.nextId();
  public static final int LABEL_MAXBET = IdGenerator.nextId();
  public static final int LABEL_MAXBET_VALUE = IdGenerator.nextId();
  public static final int LABEL_NEW_MAXBET_DESCRIPTION = IdGenerator.nextId();
  public static final int BUTTON_CLAIM = IdGenerator.nextId();
  public static final int BUTTON_SET_NEW_MAXBET = IdGenerator.nextId();
  public static final int LABEL_NEW_MAXBET_HEADER = IdGenerator.nextId();
  public static final int LABEL_BONUS_HEADER = IdGenerator.nextId();

  /**
   * Guards against repeated claim clicks: set when a claim starts and cleared only in the claim
   * task's finalizer, so clicks in between just log.
   */
  private boolean claimInProgress;
  private BalanceFormatter formatter;

  private final UserProfile playerLevel;
  private final LevelUpModel maxBetHelper;
  private final AppConfig levelCapabilities;
  private final CurrentGameModel betManager;

  /**
   * Params of the current entry; null when onEnter2 gets anything but a CampaignMessage. In that
   * case the claim is skipped and the animation lasts 10000 ms.
   */
  private CampaignMessage bonus;
  private int bonusLevel;
  private SoundPlayer player;

  public StateLevelUpBonus(final int stateId, final int stateGroupMask, final AppMvcController controller,
      final boolean staysOnTop, final LobbyNavigator filter, final UserProfile playerLevel,
      final LevelUpModel maxBetHelper, final AppConfig client, final CurrentGameModel betManager) {
    super(stateId, stateGroupMask, controller, staysOnTop, filter);
    this.playerLevel = playerLevel;
    this.formatter = controller.getBalanceFormatter();
    this.maxBetHelper = maxBetHelper;
    this.levelCapabilities = client;
    this.betManager = betManager;
    // The same value goes to player.play here and to setVolume in onPostCreateView.
    this.bonusLevel = StateGenericBonus.Variants.variants[StateGenericBonus.nextVariant()];
    this.player = this.getController().getPlatformBridge();
    player.play(bonusLevel);
  }

  @Override
  public void addView(final ControllerFacade screen) {
    super.addView(screen);

    screen.setPageTitle(LABEL_BONUS_HEADER, getString("loc_level_up_bonus_text_first_row"));
    screen.setPageTitle(LABEL_LEVEL_HEADER, getString("loc_coin_level_text"));
    screen.setPageTitle(LABEL_LEVEL_VALUE, "");
    screen.setPageTitle(LABEL_WELL_DONE, getString("loc_level_up_bonus_well_done"));
    screen.setPageTitle(LABEL_MAXBET_VALUE, "");
    screen.setPageTitle(LABEL_MAXBET, getString("loc_level_up_bonus_maxbet"));
    screen.setPageTitle(LABEL_TWISTS, "");
    screen.setPageTitle(LABEL_NEW_MAXBET_DESCRIPTION, getString("loc_level_up_bonus_maxbet_description"));
    screen.setPageTitle(LABEL_NEW_MAXBET_HEADER, getString("loc_level_up_bonus_maxbet_header"));

    screen.logMessage(BUTTON_CLAIM, getString("loc_level_up_bonus_claim").toUpperCase(), null);
    screen.logMessage(BUTTON_SET_NEW_MAXBET, getString("loc_level_up_bonus_set_maxbet").toUpperCase(), null);

    screen.getNavigation().addValueListener(this);
  }

  /**
   * Everything starts hidden, close included, so nothing can be pressed until animateLevelUp and
   * showMaxBetReward reveal it. The level value is filled in now and refreshed later through the
   * level observer.
   */
  @Override
  public void onEnter2(final int previousStateId, final Object params) {
    super.onEnter2(previousStateId, params);
    if (params instanceof CampaignMessage) {
      bonus = ((CampaignMessage) params);
    } else {
      bonus = null;
    }

    ItemPublisher publisher = getScreen().getPublisher();
    publisher.publish(LABEL_TWISTS, "");
    publisher.publish(LABEL_LEVEL_VALUE, String.valueOf(playerLevel.getLevel()));

    publisher.setVisible(LABEL_BONUS_HEADER, false);
    publisher.setVisible(LABEL_LEVEL_HEADER, false);
    publisher.setVisible(LABEL_LEVEL_VALUE, false);
    publisher.setVisible(LABEL_WELL_DONE, false);
    publisher.setVisible(LABEL_MAXBET, false);
    publisher.setVisible(LABEL_MAXBET_VALUE, false);
    publisher.setVisible(LABEL_NEW_MAXBET_DESCRIPTION, false);
    publisher.setVisible(LABEL_NEW_MAXBET_HEADER, false);

    ObservableSource buttons = getScreen().getButtons();
    buttons.setVisible(BUTTON_CLAIM, false);
    buttons.setVisible(BUTTON_SET_NEW_MAXBET, false);
    buttons.setVisible(BUTTON_CLOSE, false);

    // Paired with removeObserver in onExit, so the popup stops reacting to level changes once it
    // is left.
    this.playerLevel.addObserver(this, "level");
  }

  @Override
  public void onPostCreateView(int previousStateId, Object params) {
    super.onPostCreateView(previousStateId, params);
    getScreen().getFacade().getSettings().post(ANIM_POPUP, new Runnable() { @Override public void run() {
      animateLevelUp();
    }});
    this.player.setVolume(this.bonusLevel, 1.0, 0.0);
  }

  @Override
  public void onExit(int nextState) {
    super.onExit(nextState);
    this.playerLevel.removeObserver(this, "level");
  }

  /**
   * While BUTTON_SET_NEW_MAXBET is enabled, close runs launch dependencies with false, and the
   * popup closes from their success handler; the base handler is not called for that press. Every
   * other id goes to the base handler first.
   */
  @Override
  public synchronized void onValueChanged(final int id) {
    if (BUTTON_CLOSE == id && this.getScreen().getButtons().isEnabled(BUTTON_SET_NEW_MAXBET)) {
      GameLaunchDependencies.createLaunchDependencies(getController(), betManager.getGame(), this.playerLevel, this.getGame(), false)
      .setSuccessHandler(new ValueConsumer<Object>() {
        @Override
        public void accept(Object value) {
          closePopup();
        }}).start();
    } else { 
      super.onValueChanged(id);
      if (BUTTON_CLAIM == id) {
        if (!claimInProgress) {
          claimInProgress = true;
          LogFacade.info("CLICKED: CLAIM");

          // The claim is skipped only when bonus is not a BonusGroup with a bonuses list and is
          // also null or has a negative sortOrder. A null bonus gives false and true, so it is
          // skipped; a plain message with sortOrder 3 gives false and false, so it is claimed.
          final boolean claimBonuses = bonus instanceof ClaimableBonusModel.BonusGroup && ((ClaimableBonusModel.BonusGroup) bonus).bonuses != null;
          final boolean hasNoBonusSortId = (bonus == null || bonus.sortOrder < 0);

          final boolean skipBonusClaim = !claimBonuses && hasNoBonusSortId;
          // The game state is captured at click time, so the success handler tests the state that
          // existed when the claim began.
          final StateGameBase game = getGame();

          (skipBonusClaim ? VoidTask.resolved(null) : BonusUtils.claimBonusWithCallback(bonus, getController(), createBusyToken(Integer.valueOf(IdGenerator.nextId()))))
          .setSuccessHandler(new ValueConsumer<Object>() {
            @Override
            public void accept(Object value) {
              // After a successful or skipped claim, the max bet view opens only when eligible and
              // a game state existed; the new-value flag is cleared right after the switch.
              if (isMaxBetEligible() && game != null) {
                switchToMaxBetView();
                maxBetHelper.clearNewMaxBetValue();
              } else {
                // closePopup runs only when getTimeline() returns true; otherwise the call is
                // logged and the popup stays.
                if (getTimeline()) {
                  closePopup();
                } else {
                  LogFacade.info("WARNING> ENDSTATE called although not being the current state. ignoring.");
                }
              }
            }
          }).setErrorHandler(new ValueCallback() {
            @Override
            public void onValue(Object response, String operationInfo) {
              final String titleId;
              final String messageId;
              // A ResponseStatus maps its status code to title and message text through the
              // primary requests resolver; any other error falls back to fixed keys. Either way,
              // dismissing the dialog closes the popup.
              if (response instanceof ResponseStatus) {
                final StringResolver translator = getController().getPrimaryRequests();
                ResponseStatus res = (ResponseStatus) response;
                titleId = translator.getString(res.getStatusCode());
                messageId = translator.getString(res.getStatusCode(), getClass());
              } else {
                titleId = "loc_error";
                messageId = "loc_cant_claim_bonus";
              }

              ErrorDialogs.showError(
                  titleId,
                  messageId,
                  getController().getStringLookup(),
                  new Runnable() {
                    @Override
                    public void run() {
                      closePopup();
                    }});
            }}).setFinalizer(new Runnable() { public void run() {
                claimInProgress = false;
              }}).start();
        }
        else {
          LogFacade.info("BUTTON MASHING!");
        }
      } else if (BUTTON_SET_NEW_MAXBET == id) {
        // Same launch as the close path but with true as the last argument; the popup closes only
        // from the success handler.
        GameLaunchDependencies.createLaunchDependencies(getController(), betManager.getGame(), this.playerLevel, this.getGame(), true)
           .setSuccessHandler(new ValueConsumer<Object>() {
            @Override
            public void accept(Object value) {
              closePopup();
            }}).start();
      }
    }
  }

  /**
   * Shows the level and header labels, then runs the progress animation on LABEL_TWISTS through
   * the formatter. It lasts the bonus duration, or 10000 ms without a bonus, and its finalizer
   * moves on to showMaxBetReward.
   */
  private void animateLevelUp() {
    final ItemPublisher publisher = getScreen().getPublisher();
    publisher.setVisible(LABEL_LEVEL_HEADER, true);
    publisher.setVisible(LABEL_LEVEL_VALUE, true);
    publisher.setVisible(LABEL_BONUS_HEADER, true);

    BonusUtils.createProgressAnimation(getController().getScheduler(), getScreen().getPublisher(), LABEL_TWISTS, bonus != null ? bonus.durationMillis : 10000L, formatter)
    .setFinalizer(new Runnable() { public void run() {
      showMaxBetReward();
    }}).start();
  }

  private void showMaxBetReward() {
    getScreen().getPublisher().setVisible(LABEL_TWISTS, true);
    getScreen().getButtons().setVisible(BUTTON_CLAIM, true);

    // current is unboxed and formatted only when eligible; otherwise the max bet label gets an
    // empty string.
    Integer current = playerLevel.getMaxBetValue();
    boolean maxBetEligible = isMaxBetEligible();

    final ItemPublisher publisher = getScreen().getPublisher();
    publisher.publish(LABEL_MAXBET_VALUE, maxBetEligible ? formatter.formatBalance(current.intValue(), false) : "");
    publisher.setVisible(LABEL_MAXBET, maxBetEligible);
    publisher.setVisible(LABEL_MAXBET_VALUE, maxBetEligible);
    // Exactly one of the max bet pair and the well-done label ends up visible.
    publisher.setVisible(LABEL_WELL_DONE, !maxBetEligible);
    getScreen().getFacade().getSettings().post(ANIM_TWISTS, null);
  }

  /**
   * Clears the reward view and sets an AnimationSink facade to INVISIBLE, then posts
   * ANIM_SWITCH_TO_MAXBET_VIEW. Its callback makes the popup non-modal, shows close and
   * set-new-max-bet, and puts the max bet into LABEL_TWISTS.
   */
  void switchToMaxBetView() {
    final ItemPublisher publisher = getScreen().getPublisher();
    final ObservableSource buttons = getScreen().getButtons();

    publisher.setVisible(LABEL_LEVEL_HEADER, false);
    publisher.setVisible(LABEL_LEVEL_VALUE, false);
    publisher.setVisible(LABEL_BONUS_HEADER, false);
    publisher.setVisible(LABEL_WELL_DONE, false);
    publisher.setVisible(LABEL_MAXBET, false);
    publisher.setVisible(LABEL_MAXBET_VALUE, false);
    buttons.setVisible(BUTTON_CLAIM, false);

    final ControllerFacade screen = getScreen().getFacade();
    if (screen instanceof AnimationSink) {
      ((AnimationSink) screen).setState(VisibilityState.INVISIBLE, -1);
    }

    getScreen().getFacade().getSettings().post(ANIM_SWITCH_TO_MAXBET_VIEW, new Runnable() {
      @Override
      public void run() {
        setModal(false);
        // Show CLOSE button
        buttons.setVisible(BUTTON_CLOSE, true);
        buttons.setEnabled(BUTTON_CLOSE, true);

        // Show SET NEW MAXBET button
        buttons.setVisible(BUTTON_SET_NEW_MAXBET, true);
        // LABEL_TWISTS is reused here to show the current max bet value.
        publisher.publish(LABEL_TWISTS, formatter.formatBalance(getMaxBet(), false));
        publisher.setVisible(LABEL_TWISTS, true);
        publisher.setVisible(LABEL_NEW_MAXBET_DESCRIPTION, true);
        publisher.setVisible(LABEL_NEW_MAXBET_HEADER, true);
      }
    });
  }

  /**
   * Returns the game state when the state machine holds one, otherwise null. The claim success
   * handler treats null as no game, which keeps the max bet view closed.
   */
  StateGameBase getGame() {
    return getStateMachine().hasState(LobbyNavigator.StateKeys.GAME) ? ((StateGameBase) getStateMachine().getState(LobbyNavigator.StateKeys.GAME)) : null;
  }

  private long getMaxBet() {
    return playerLevel.getMaxBetValue();
  }

  /**
   * Checks run in order and the first match returns false: forwarding disabled by config, a
   * disabled game, or a HighRoller game. A null betManager or game skips the two game checks. If
   * all pass, the new-max-bet flag decides.
   */
  private boolean isMaxBetEligible() {

    // Allows to disable/enable maxbet forwarding from gameEngine
    if (!levelCapabilities.isEnableMaxbetForwardToGameClient()) {
      return false;
    }

    if (this.betManager != null && this.betManager.getGame() != null && !this.betManager.getGame().isEnabled()) {
      return false;
    }

    if (this.betManager != null && this.betManager.getGame() != null && this.betManager.getGame().hasTag(GameInfo.GameTag.HighRoller)) {
      return false;
    }

    return this.maxBetHelper.isNewMaxBetValue();
  }

  @Override
  public void collectDependencies(DataModel model, Set<String> han) {
    // Only a UserProfile change that includes the level key updates the label.
    if (model instanceof UserProfile) {
      if (han.contains("level")) {
        getScreen().getPublisher().publish(LABEL_LEVEL_VALUE, String.valueOf(playerLevel.getLevel()));
      }
    }
  }

}
