/*
 * Fills the Total Win rules page. onCreate sets the subtitle and captions and blanks the value
 * fields. onInTransitionComplete reads the WinPerScoreRatio reward, formats it as a balance, and
 * shows it both in the description and as the win needed for one point. The point value shows "1x"
 * with the race type's diamond image.
 */
package unnamed;

import java.util.Hashtable;

public class TotalWinRulesController extends RaceRulesPanel {
    public static final int LABEL_SUBTITLE = IdGenerator.nextId();
    public static final int LABEL_WIN = IdGenerator.nextId();
    public static final int LABEL_WIN_VALUE = IdGenerator.nextId();
    public static final int LABEL_POINT = IdGenerator.nextId();
    public static final int LABEL_POINT_VALUE = IdGenerator.nextId();
    public static final int LABEL_BONUS_DESC = IdGenerator.nextId();

    public TotalWinRulesController(StateBase state, int id, LobbyNavigator navigator) {
        super(state, id, navigator);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.view.setPageTitle(LABEL_SUBTITLE, this.getString("loc_racerules_totalwin_title").toUpperCase());
        // The bonus text and the win value are filled in onInTransitionComplete, once the
        // WinPerScoreRatio reward is known.
        this.view.setPageTitle(LABEL_BONUS_DESC, null);
        this.view.setItemName(LABEL_WIN, this.getString("loc_win").toUpperCase());
        this.view.setItemName(LABEL_POINT, this.getString("loc_point").toUpperCase());
        this.view.setItemName(LABEL_WIN_VALUE, null);
        this.view.setItemName(LABEL_POINT_VALUE, null);
    }

    @Override
    public void onInTransitionComplete(int id, Object data) {
        super.onInTransitionComplete(id, data);
        this.getListener().dispatch(LABEL_TITLE, this.getString("loc_racerules_totalwin_rules").toUpperCase());
        Race.Reward reward = this.race.findReward("WinPerScoreRatio");
        boolean hasReward = reward != null && reward.value != null;
        // The reward value must parse as a long, or Long.valueOf throws NumberFormatException. A
        // missing reward gives "-" in both places that use points.
        String points = hasReward ? this.getContext().getBalanceFormatter().format(Long.valueOf(reward.value), false) : "-";
        final String bonusPoints = points;
        this.getLabelView().setText(LABEL_BONUS_DESC, this.getContext().getTimeline().translate("loc_racerules_totalwin_desc", new Hashtable<String, String>() {
            {
                this.put("points", bonusPoints);
            }
        }));
        ItemEventListener listener = this.getListener();
        // The description and the win value share one formatted string, so both always show the
        // same amount.
        listener.dispatch(LABEL_WIN_VALUE, points);
        // Produces "1x <image=KEY/>", where KEY is the diamond key that RaceUtils gives for this
        // race's type.
        listener.dispatch(LABEL_POINT_VALUE, String.format("%s <image=%s/>", "1x", RaceUtils.getDiamondKey(this.race.raceType)));
    }

    @Override
    public boolean isRuleMet(Race.EventType eventType) {
        // Only the TotalWin event type matches this page.
        return Race.EventType.TotalWin.equals(eventType);
    }
}
