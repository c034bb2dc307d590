/*
 * Fills the Win Streak rules page: spin and streak descriptions, a five-column table of wins
 * against points, and a hint. onCreate sets a progress bar to the range 0 to 5 and fills it to 5,
 * sets the captions, and leaves the points cells blank. onInTransitionComplete fills those cells
 * from the WS_1 to WS_4 and WS_5_Plus rewards. isRuleMet covers two streak event types.
 */
package unnamed;

public class WinStreakRulesController extends RaceRulesPanel {
    public static final int PROGRESSBAR_MASKED_GREEN = IdGenerator.nextId();
    public static final int LABEL_SPIN_TITLE = IdGenerator.nextId();
    public static final int LABEL_SPIN_DESC = IdGenerator.nextId();
    public static final int LABEL_STREAK_TITLE = IdGenerator.nextId();
    public static final int LABEL_STREAK_DESC = IdGenerator.nextId();
    public static final int LABEL_POINTS = IdGenerator.nextId();
    public static final int LABEL_WINS = IdGenerator.nextId();
    public static final int LABEL_WIN_1 = IdGenerator.nextId();
    public static final int LABEL_WIN_2 = IdGenerator.nextId();
    public static final int LABEL_WIN_3 = IdGenerator.nextId();
    public static final int LABEL_WIN_4 = IdGenerator.nextId();
    public static final int LABEL_WIN_5 = IdGenerator.nextId();
    public static final int LABEL_POINTS_1 = IdGenerator.nextId();
    public static final int LABEL_POINTS_2 = IdGenerator.nextId();
    public static final int LABEL_POINTS_3 = IdGenerator.nextId();
    public static final int LABEL_POINTS_4 = IdGenerator.nextId();
    public static final int LABEL_POINTS_5 = IdGenerator.nextId();
    public static final int LABEL_HINT = IdGenerator.nextId();

    public WinStreakRulesController(StateBase state, int id, LobbyNavigator navigator) {
        super(state, id, navigator);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ControllerFacade view = this.getView();
        view.removePage(PROGRESSBAR_MASKED_GREEN);
        // Range 0 to 5 matches the five win columns.
        view.getSession().setRange(PROGRESSBAR_MASKED_GREEN, 0, 5, 1);
        // Starts the bar full at the top of its range.
        this.setProgress(5);
        view.setPageTitle(LABEL_SPIN_TITLE, this.getString("loc_racerules_winstreak_spin_title").toUpperCase());
        view.setPageTitle(LABEL_SPIN_DESC, this.getString("loc_racerules_winstreak_spin_desc"));
        view.setPageTitle(LABEL_STREAK_TITLE, this.getString("loc_racerules_winstreak_win_title").toUpperCase());
        view.setPageTitle(LABEL_STREAK_DESC, this.getString("loc_racerules_winstreak_win_desc"));
        view.setPageTitle(LABEL_POINTS, this.getString("loc_racerule_points"));
        view.setPageTitle(LABEL_WINS, this.getString("loc_racerule_wins"));
        // The fifth column stands for five or more wins. It reads WS_5_Plus in onInTransitionComplete.
        view.setPageTitle(LABEL_WIN_1, "1");
        view.setPageTitle(LABEL_WIN_2, "2");
        view.setPageTitle(LABEL_WIN_3, "3");
        view.setPageTitle(LABEL_WIN_4, "4");
        view.setPageTitle(LABEL_WIN_5, "5");
        // Points cells start blank and are filled from the race rewards in onInTransitionComplete.
        view.setPageTitle(LABEL_POINTS_1, "");
        view.setPageTitle(LABEL_POINTS_2, "");
        view.setPageTitle(LABEL_POINTS_3, "");
        view.setPageTitle(LABEL_POINTS_4, "");
        view.setPageTitle(LABEL_POINTS_5, "");
        view.setPageTitle(LABEL_HINT, this.getString("loc_racerules_winstreak_msg"));
    }

    /**
     * The value should stay within the 0 to 5 range set in onCreate.
     */
    public void setProgress(int progress) {
        // The value is passed on unchecked.
        this.getView().getSession().setValue(PROGRESSBAR_MASKED_GREEN, progress);
    }

    @Override
    public void onInTransitionComplete(int id, Object data) {
        super.onInTransitionComplete(id, data);
        this.getListener().dispatch(LABEL_TITLE, this.getString("loc_racerules_winstreak_rules").toUpperCase());
        // Columns 1 to 4 read WS_1 to WS_4 in order, and each missing reward or null value shows
        // "-" in its own cell.
        Race.Reward reward1 = this.race.findReward("WS_1");
        boolean hasReward1 = reward1 != null && reward1.value != null;
        String points1 = hasReward1 ? reward1.value : "-";
        this.getLabelView().setText(LABEL_POINTS_1, points1);
        Race.Reward reward2 = this.race.findReward("WS_2");
        boolean hasReward2 = reward2 != null && reward2.value != null;
        String points2 = hasReward2 ? reward2.value : "-";
        this.getLabelView().setText(LABEL_POINTS_2, points2);
        Race.Reward reward3 = this.race.findReward("WS_3");
        boolean hasReward3 = reward3 != null && reward3.value != null;
        String points3 = hasReward3 ? reward3.value : "-";
        this.getLabelView().setText(LABEL_POINTS_3, points3);
        Race.Reward reward4 = this.race.findReward("WS_4");
        boolean hasReward4 = reward4 != null && reward4.value != null;
        String points4 = hasReward4 ? reward4.value : "-";
        this.getLabelView().setText(LABEL_POINTS_4, points4);
        Race.Reward reward5 = this.race.findReward("WS_5_Plus");
        boolean hasReward5 = reward5 != null && reward5.value != null;
        String points5 = hasReward5 ? reward5.value : "-";
        this.getLabelView().setText(LABEL_POINTS_5, points5);
    }

    @Override
    public boolean isRuleMet(Race.EventType eventType) {
        // True for either streak event type; any other type, null included, gives false.
        return Race.EventType.WinStreak.equals(eventType) || Race.EventType.WinXStreak.equals(eventType);
    }
}
