/*
 * Fills the Big Win rules page: headings, a worked example of a 1000 bet winning 5000, and a
 * six-row table mapping win multiplier bands to race points. onCreate writes every static caption
 * and leaves the example text and the six points cells empty. onInTransitionComplete then fills
 * those cells from the race's rewards, looked up by fixed keys. isRuleMet tells the parent panel
 * which race event types this page covers.
 */
package unnamed;

import java.util.Hashtable;

public class BigWinRulesController extends RaceRulesPanel {
    /**
     * Every label id comes from IdGenerator.nextId() when the class initialises, so code must
     * refer to these constants by name and never by a fixed number.
     */
    public static final int LABEL_SPIN_HEADER = IdGenerator.nextId();
    public static final int LABEL_SPIN_BET = IdGenerator.nextId();
    public static final int LABEL_SPIN_WIN = IdGenerator.nextId();
    public static final int LABEL_SPIN_DESC = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_HEADER = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_BET = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_BET_VALUE = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_WIN = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_WIN_VALUE = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_POINT = IdGenerator.nextId();
    public static final int LABEL_XAMPLE_DESC = IdGenerator.nextId();
    public static final int LABEL_POINTS_HEADER = IdGenerator.nextId();
    public static final int LABEL_POINTS_WIN = IdGenerator.nextId();
    public static final int LABEL_POINTS_MULTI = IdGenerator.nextId();
    public static final int LABEL_POINTS_POINTS = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_1_LEFT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_1_RIGHT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_2_LEFT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_2_RIGHT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_3_LEFT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_3_RIGHT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_4_LEFT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_4_RIGHT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_5_LEFT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_5_RIGHT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_6_LEFT = IdGenerator.nextId();
    public static final int LABEL_POINTS_SCORE_6_RIGHT = IdGenerator.nextId();

    public BigWinRulesController(StateBase state, int id, LobbyNavigator navigator) {
        super(state, id, navigator);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Headers and column captions are upper-cased, while the two description texts at
        // LABEL_SPIN_DESC and LABEL_XAMPLE_DESC keep their translated case.
        this.view.setPageTitle(LABEL_SPIN_HEADER, this.getString("loc_racerules_bigwin_spin_title").toUpperCase());
        this.view.setPageTitle(LABEL_SPIN_BET, this.getString("loc_bet").toUpperCase());
        // The WIN captions and the example win value go through setItemName; every other label
        // here goes through setPageTitle.
        this.view.setItemName(LABEL_SPIN_WIN, this.getString("loc_win").toUpperCase());
        this.view.setPageTitle(LABEL_SPIN_DESC, this.getString("loc_racerules_bigwin_spin_desc"));
        this.view.setPageTitle(LABEL_XAMPLE_HEADER, this.getString("loc_racerules_bigwin_example_title").toUpperCase());
        this.view.setPageTitle(LABEL_XAMPLE_BET, this.getString("loc_bet").toUpperCase());
        // The example values are tied to the text set in onInTransitionComplete: a 5000 win on a
        // 1000 bet is a 5x win, passed there as "multiplier" = "5". Change all three together.
        this.view.setPageTitle(LABEL_XAMPLE_BET_VALUE, "1000");
        this.view.setItemName(LABEL_XAMPLE_WIN, this.getString("loc_win").toUpperCase());
        this.view.setItemName(LABEL_XAMPLE_WIN_VALUE, "5000");
        this.view.setPageTitle(LABEL_XAMPLE_POINT, this.getString("loc_racerule_points").toUpperCase());
        // Left empty here and filled in onInTransitionComplete, because the text needs the race's reward
        // values.
        this.view.setPageTitle(LABEL_XAMPLE_DESC, null);
        this.view.setPageTitle(LABEL_POINTS_HEADER, this.getString("loc_racerules_bigwin_win_title").toUpperCase());
        this.view.setItemName(LABEL_POINTS_WIN, this.getString("loc_win").toUpperCase());
        this.view.setPageTitle(LABEL_POINTS_MULTI, this.getString("loc_multiplier").toUpperCase());
        this.view.setPageTitle(LABEL_POINTS_POINTS, this.getString("loc_racerule_points").toUpperCase());
        // The row order must match the reward keys in onInTransitionComplete: row 1 reads WBR_0_1, row 2
        // WBR_1_9, up to row 6 reading WBR_100_Plus.
        this.view.setPageTitle(LABEL_POINTS_SCORE_1_LEFT, "<1x");
        this.view.setPageTitle(LABEL_POINTS_SCORE_2_LEFT, "1x - 9x");
        this.view.setPageTitle(LABEL_POINTS_SCORE_3_LEFT, "10x - 19x");
        this.view.setPageTitle(LABEL_POINTS_SCORE_4_LEFT, "20x - 49x");
        this.view.setPageTitle(LABEL_POINTS_SCORE_5_LEFT, "50x - 99x");
        this.view.setPageTitle(LABEL_POINTS_SCORE_6_LEFT, "100x " + this.getString("loc_racerules_and_more"));
        // Points cells stay empty until onInTransitionComplete reads them from the race rewards.
        this.view.setPageTitle(LABEL_POINTS_SCORE_1_RIGHT, null);
        this.view.setPageTitle(LABEL_POINTS_SCORE_2_RIGHT, null);
        this.view.setPageTitle(LABEL_POINTS_SCORE_3_RIGHT, null);
        this.view.setPageTitle(LABEL_POINTS_SCORE_4_RIGHT, null);
        this.view.setPageTitle(LABEL_POINTS_SCORE_5_RIGHT, null);
        this.view.setPageTitle(LABEL_POINTS_SCORE_6_RIGHT, null);
    }

    @Override
    public void onInTransitionComplete(int id, Object data) {
        super.onInTransitionComplete(id, data);
        // The page title is sent through the listener under the parent's LABEL_TITLE id, not set
        // on this view.
        this.getListener().dispatch(LABEL_TITLE, this.getString("loc_racerules_bigwin_rules").toUpperCase());
        // The example reads WBR_1_9 because its 5x win lies in the 1x - 9x band. Row 2 reads the
        // same key below, so the example's points always match that row.
        Race.Reward exampleReward = this.race.findReward("WBR_1_9");
        // A missing reward, or one whose value is null, shows "-" instead of points, and each
        // table row below uses the same fallback.
        boolean hasExampleReward = exampleReward != null && exampleReward.value != null;
        final String examplePoints = hasExampleReward ? exampleReward.value : "-";
        // translate fills the named placeholders of the localised text from the map. If WBR_1_9
        // holds "20", the description gets multiplier 5 and points 20.
        this.getLabelView().setText(LABEL_XAMPLE_DESC, this.getContext().getTimeline().translate("loc_racerules_bigwin_example_desc", new Hashtable<String, String>() {
            {
                this.put("multiplier", "5");
                this.put("points", examplePoints);
            }
        }));
        // Each row does its own lookup and writes its own cell, so a missing key blanks only that
        // row with "-". WBR_1_9 is looked up again here for row 2.
        Race.Reward reward1 = this.race.findReward("WBR_0_1");
        boolean hasReward1 = reward1 != null && reward1.value != null;
        String points1 = hasReward1 ? reward1.value : "-";
        this.getLabelView().setText(LABEL_POINTS_SCORE_1_RIGHT, points1);
        Race.Reward reward2 = this.race.findReward("WBR_1_9");
        boolean hasReward2 = reward2 != null && reward2.value != null;
        String points2 = hasReward2 ? reward2.value : "-";
        this.getLabelView().setText(LABEL_POINTS_SCORE_2_RIGHT, points2);
        Race.Reward reward3 = this.race.findReward("WBR_10_19");
        boolean hasReward3 = reward3 != null && reward3.value != null;
        String points3 = hasReward3 ? reward3.value : "-";
        this.getLabelView().setText(LABEL_POINTS_SCORE_3_RIGHT, points3);
        Race.Reward reward4 = this.race.findReward("WBR_20_49");
        boolean hasReward4 = reward4 != null && reward4.value != null;
        String points4 = hasReward4 ? reward4.value : "-";
        this.getLabelView().setText(LABEL_POINTS_SCORE_4_RIGHT, points4);
        Race.Reward reward5 = this.race.findReward("WBR_50_99");
        boolean hasReward5 = reward5 != null && reward5.value != null;
        String points5 = hasReward5 ? reward5.value : "-";
        this.getLabelView().setText(LABEL_POINTS_SCORE_5_RIGHT, points5);
        Race.Reward reward6 = this.race.findReward("WBR_100_Plus");
        boolean hasReward6 = reward6 != null && reward6.value != null;
        String points6 = hasReward6 ? reward6.value : "-";
        this.getLabelView().setText(LABEL_POINTS_SCORE_6_RIGHT, points6);
    }

    @Override
    public boolean isRuleMet(Race.EventType eventType) {
        // True for either of the two big-win event types; any other type, null included, gives
        // false.
        return Race.EventType.BigWin.equals(eventType) || Race.EventType.BigWinner.equals(eventType);
    }
}
