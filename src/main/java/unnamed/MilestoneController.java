/*
 * Renders one challenge milestone: title, description, progress and the reward labels for twists,
 * VIP points, free spins and booster. It also exposes play, game and title buttons that switch to
 * the milestone's game. initialize fills placeholders, then updateLabels writes the real texts and
 * progress, and updateButtons decides whether the buttons are enabled. Whether the active
 * challenge is type B is read once in the constructor. It changes which text keys are used, hides
 * the description of completed milestones and is required for the buttons to switch games.
 */
package unnamed;

import com.ixledor.gta.app.states.StateChallengesInformation;
import com.ixledor.gta.app.states.game.StateGameBase;

import java.util.Hashtable;

public class MilestoneController extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueListener {

    /**
     * Appended after amounts counted in twists so the view draws the twist icon next to them.
     */
    private static final String IMAGE_TWIST_SLOPE = " <image=twist_slope/>";
    public static final String PROPERTY_GREY_OUT = "milestone_grey_out";

    public static final int LABEL_DESCRIPTION = IdGenerator.nextId();
    public static final int LABEL_TWISTS = IdGenerator.nextId();
    public static final int LABEL_VIP_POINTS = IdGenerator.nextId();
    public static final int LABEL_FREE_SPINS = IdGenerator.nextId();
    public static final int LABEL_BOOSTER_DURATION = IdGenerator.nextId();

    public static final int LABEL_COMPLETED = IdGenerator.nextId();
    public static final int LABEL_MILESTONE_PROGRESS = IdGenerator.nextId();
    public static final int VALUE_SELECTOR_MILESTONE_PROGRESS = IdGenerator.nextId();
    public static final int LABEL_MILESTONE_INDEX = IdGenerator.nextId();
    public static final int LABEL_TITLE = IdGenerator.nextId();

    public static final int BUTTON_PLAY = IdGenerator.nextId();
    public static final int BUTTON_GAME = IdGenerator.nextId();
    public static final int BUTTON_TITLE = IdGenerator.nextId();
    public static final int GAME_ICON = IdGenerator.nextId();
    public static final int  FRAME_BLOCKED_GAME_SWITCH =IdGenerator.nextId();

    private final StateChallengesInformation.Milestone milestone;
    /**
     * Fixed at construction; a later change of the active challenge does not update it.
     */
    private boolean typeB;
    /**
     * Computed in updateButtons and passed along when the milestone's game is opened from a button
     * press.
     */
    private boolean canCloseGame;

    public MilestoneController(StateBase state, ControllerFacade view, LobbyNavigator navigator, StateChallengesInformation.Milestone milestone) {
        super(state, view, navigator);
        this.milestone = milestone;
        Challenge challenge = getComponent().isMuted().getChallengesModel().getActiveChallenge();
        typeB = challenge != null && Challenge.ChallengeType.TypeB.equals(challenge.type);
    }

    @Override
    public void initialize() {
        super.initialize();
        ControllerFacade view = getView();
        // Every label starts empty, and progress starts at "0%". updateLabels at the end of
        // initialize overwrites them.
        view.setItemName(LABEL_DESCRIPTION, "");
        view.setPageTitle(LABEL_MILESTONE_INDEX, String.valueOf(milestone.milestoneId));
        view.setItemName(LABEL_MILESTONE_PROGRESS, "0%");
        view.setItemName(LABEL_TWISTS, "");
        view.setItemName(LABEL_VIP_POINTS, "");
        view.setItemName(LABEL_FREE_SPINS, "");
        view.setItemName(LABEL_BOOSTER_DURATION, "");

        view.setItemName(LABEL_TITLE, buildTitle());

        view.logMessage(BUTTON_PLAY, getString("loc_gta_promo_play_now").toUpperCase(), null);
        view.logMessage(BUTTON_GAME, "", null);
        view.logMessage(BUTTON_TITLE, "", null);

        view.setItemName(LABEL_COMPLETED, "<b>" + getString("loc_challenges_milestone_done") + "</b>\n" + getString("loc_challenges_prize_awarded"));

        // The progress selector is reset and then called with 0, 100 and 1 and then 0, before
        // updateLabels sets the actual percentage.
        view.removePage(VALUE_SELECTOR_MILESTONE_PROGRESS);
        getButtons().addObserver(this);
        ViewEventListener session = view.getSession();
        session.onRectChanged(VALUE_SELECTOR_MILESTONE_PROGRESS, 0, 100, 1);
        session.onSizeChanged(VALUE_SELECTOR_MILESTONE_PROGRESS, 0);
        updateLabels();
        updateButtons();
    }

    /**
     * Without a GAME state or slot game there is nothing to close, so the buttons are enabled.
     * With a running slot, its mayCloseGame decides, unless the running game is this milestone's
     * game. In that case the play button reads "continue" and the buttons stay enabled.
     */
    private void updateButtons() {
        StateGameBase game = (StateGameBase) getContext().getStateMachine2().findStateById(LobbyNavigator.StateKeys.GAME);
        SlotGameBase slot = game != null ? game.getSlotGame() : null;
        boolean gameVisible = slot != null;
        canCloseGame = !gameVisible || slot.mayCloseGame();
        // the milestone's game is the one currently running -> allow continuing it
        if (gameVisible) {
            GameInfo currentGame = getComponent().isMuted().getCurrentGameModel().getCurrentGame();
            int gameLocked = currentGame != null ? currentGame.getDefaultValue() : -1;
            int milestoneGameId = -1;
            GameInfo milestoneGame = milestone != null ? milestone.game : null;
            if (milestoneGame != null) {
                milestoneGameId = milestoneGame.getDefaultValue();
            }
            // A game id of 0 or less never counts as a match, so a missing current game (-1)
            // cannot equal a milestone without a game (-1).
            if (gameLocked > 0 && gameLocked == milestoneGameId) {
                getButtons().setText(BUTTON_PLAY, getString("loc_freespins_finished_button_continue"));
                canCloseGame = true;
            }
        }
        setButtonsEnabled(canCloseGame);
    }

    /**
     * Builds the translated goal text with $total_count replaced by the formatted total. The
     * milestone game's id follows on a new line inside linkColor tags. An unknown goal category
     * gives an empty title, even when a game is set.
     */
    private String buildTitle() {
        GameInfo challengeGame = milestone.game;
        String gameId = "<linkColor>" + (challengeGame != null ? challengeGame.getId() : "") + "</linkColor>";


        final String totalAmount = getContext().getBalanceFormatter().formatBalance(milestone.total, false);
        // Only the two twist-based goal types get the twist icon after the count.
        final boolean twistBased = milestone.category == Challenge.ChallengeGoalType.StakeXTwists || milestone.category == Challenge.ChallengeGoalType.WinXTwists;
        String textKey = getChallengeTextKey();
        if (textKey == null) {
            return "";
        }
        final String countText = twistBased ? totalAmount + IMAGE_TWIST_SLOPE : totalAmount;
        Hashtable<String, String> replacements = new Hashtable<String, String>() {
            {
                put("$total_count", countText);
            }
        };
        return getContext().getTimeline().translate(textKey, replacements) + (challengeGame != null ? "\n" + gameId : "");
    }

    /**
     * A null category is treated as Unknown, which has no text key. Each known type has a separate
     * key for type B challenges.
     */
    private String getChallengeTextKey() {
        switch (milestone.category == null ? Challenge.ChallengeGoalType.Unknown : milestone.category) {
            case WinXTimes:
                return typeB ? "loc_challenges_win_x_times_v3" : "loc_challenges_win_x_times";
            case StakeXTwists:
                return typeB ? "loc_challenges_stake_x_twists_v3" : "loc_challenges_stake_x_twists_A";
            case WinXTwists:
                return typeB ? "loc_challenges_win_x_twists_v3" : "loc_challenges_win_x_twists_A";
            case SpinXTimes:
                return typeB ? "loc_challenges_spin_x_times_v3" : "loc_challenges_spin_x_times";
            default:
                return null;
        }
    }

    /**
     * Update the description, progress
     */
    public void updateLabels() {
        ItemPublisher publisher = getItemPublisher();
        ItemEventListener listener = getItemEventListener();

        BalanceFormatter formatter = getContext().getBalanceFormatter();

        // status 1: completed, status 0: active
        boolean showDescription = milestone.status != 1 || !typeB;
        publisher.setVisible(LABEL_DESCRIPTION, showDescription);
        String description = "";

        if (milestone.status == 1) {
            description = getContext().getTimeline().get("loc_challenges_completed").toUpperCase();
        } else {
            // The minimum bet part appears only when the score is positive.
            boolean hasMinBet = milestone.score > 0;
            if (hasMinBet) {
                description = getString("loc_challenges_min_bet") + ": " + formatter.formatBalance(milestone.score, false) + IMAGE_TWIST_SLOPE;
            }

            // Only active milestones add the remaining count. Example: score 50 and remaining 3 on
            // a SpinXTimes goal give "min bet: 50 <twist icon>   |   spins left 3", with texts
            // from the localised strings.
            if (milestone.status == 0) {
                String countLabel = null;
                switch (milestone.category == null ? Challenge.ChallengeGoalType.Unknown : milestone.category) {
                    case WinXTimes:
                        countLabel = "loc_challenges_winning_spins_left";
                        break;
                    case StakeXTwists:
                    case WinXTwists:
                        countLabel = "loc_challenges_twists_left";
                        break;
                    case SpinXTimes:
                        countLabel = "loc_challenges_spins_left";
                        break;
                }
                if (!description.isEmpty()) {
                    description += "   |   ";
                }
                description += getString(countLabel) + " " + formatter.formatBalance(milestone.remaining, false);
            }
        }

        listener.dispatch(LABEL_DESCRIPTION, description);

        // Progress is the completed share of the total, floored and capped at 99. Example: total
        // 200 and remaining 50 give current 150, 150 / 200 * 100 = 75, so "75%". With remaining 0
        // the value 100 is capped to 99, so the label never shows 100%.
        double current = milestone.total - milestone.remaining;
        double total = milestone.total;
        final int progress = (int) (Math.floor(Math.min(99, current / total * 100)));
        listener.dispatch(LABEL_MILESTONE_PROGRESS, progress + "%");
        getValueSelector().setValue(VALUE_SELECTOR_MILESTONE_PROGRESS, progress);

        // Each reward label is written and made visible only when it has text.
        updateTwists();
        updateVipPoints();
        updateFreeSpins();
        updateBoosterDuration();
    }

    /**
     * Update twists label
     */
    private void updateTwists() {
        // Unlike the other rewards, the twists label is shown whenever a reward exists, even with
        // zero twists.
        String text = "";
        final ChallengeReward leaderboardReward = milestone.reward;
        if (leaderboardReward != null) {
            BalanceFormatter balanceFormatter = getContext().getBalanceFormatter();
            long amount = leaderboardReward.twists;
            text = balanceFormatter.formatBalance(amount, false) + IMAGE_TWIST_SLOPE;
        }
        getItemEventListener().dispatch(LABEL_TWISTS, text);
        getItemEventListener().setVisible(LABEL_TWISTS, !text.isEmpty());
    }

    /**
     * Update VIP points label
     */
    private void updateVipPoints() {
        String text = "";
        final ChallengeReward leaderboardReward = milestone.reward;
        if (leaderboardReward != null && leaderboardReward.vipPoints > 0) {
            text = "<image=vip/> " + leaderboardReward.vipPoints;
        }
        getItemEventListener().dispatch(LABEL_VIP_POINTS, text);
        getItemEventListener().setVisible(LABEL_VIP_POINTS, !text.isEmpty());
    }

    /**
     * Update free spins label
     */
    private void updateFreeSpins() {
        String text = "";
        final ChallengeReward leaderboardReward = milestone.reward;
        if (leaderboardReward != null && leaderboardReward.freeSpins > 0) {
            text = "<image=free_spins/> " + leaderboardReward.freeSpins;
        }
        getItemEventListener().dispatch(LABEL_FREE_SPINS, text);
        getItemEventListener().setVisible(LABEL_FREE_SPINS, !text.isEmpty());
    }

    /**
     * Update booster reward label
     */
    private void updateBoosterDuration() {
        final ChallengeReward reward = milestone.reward;
        // The booster label needs a positive duration and an icon name for the booster type;
        // without either it stays empty and hidden.
        final String iconName = (reward != null && reward.boosterDurationMinutes > 0) ? BoosterRewards.getBoosterIconName(reward.boosterType) : null;
        String text = "";
        if (iconName != null) {
            text = String.format("<image=%s/> %s", iconName, BoosterRewards.formatBoosterDuration(getContext().getTimeline(), reward.boosterDurationMinutes));
        }
        getItemEventListener().dispatch(LABEL_BOOSTER_DURATION, text);
        getItemEventListener().setVisible(LABEL_BOOSTER_DURATION, !text.isEmpty());
    }

    @Override
    public void onValueChanged(int id) {
        // All three buttons act the same. Nothing happens for non-type-B challenges or milestones
        // without a game. Otherwise the state is popped with a level flag that carries
        // canCloseGame and the game's id.
        if (id == BUTTON_PLAY || id == BUTTON_GAME || id == BUTTON_TITLE) {
            // only type B can be switched directly
            if (typeB) {
                GameInfo challengeGame = milestone.game;
                if (challengeGame != null) {
                    getContext().getStateMachine2().popState(LevelFlag.of(canCloseGame, challengeGame.getDefaultValue()));
                }
            }
        }
    }

    /**
     * Shared by updateButtons so all three buttons always have the same enabled state.
     */
    public void setButtonsEnabled(boolean enabled) {
        getButtons().setEnabled(BUTTON_GAME, enabled);
        getButtons().setEnabled(BUTTON_TITLE, enabled);
        getButtons().setEnabled(BUTTON_PLAY, enabled);
    }
}
