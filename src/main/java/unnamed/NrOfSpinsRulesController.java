/*
 * Fills the Number of Spins rules page with two lines of text, one for spin points and one for win
 * points. onCreate sets the captions and blanks the points labels. onEnter2 reads the NOS_Spin and
 * NOS_Win rewards, stores each as an int option on the view, and writes the translated points
 * text.
 */
package unnamed;

import java.util.Hashtable;

public class NrOfSpinsRulesController extends RaceRulesPanel {
    private static final String LABEL_SPIN_POINTS_TEXT = "loc_racerule_spin_points";
    private static final String LABEL_SPIN_TEXT = "loc_racerule_spin";
    private static final String LABEL_WIN_POINTS_TEXT = "loc_racerule_win_points";
    private static final String LABEL_WIN_TEXT = "loc_racerule_win";
    public static final int LABEL_SPIN = IdGenerator.nextId();
    public static final int LABEL_SPIN_POINTS = IdGenerator.nextId();
    /**
     * Option keys under which setPointsLabel stores the integer points on the view;
     * PROPERTY_SPIN_PINTS holds the spin points.
     */
    public static final String PROPERTY_SPIN_PINTS = "property_spin_points";
    public static final int LABEL_WIN = IdGenerator.nextId();
    public static final int LABEL_WIN_POINTS = IdGenerator.nextId();
    public static final String PROPERTY_WIN_POINTS = "property_win_points";

    public NrOfSpinsRulesController(StateBase state, int id, LobbyNavigator navigator) {
        super(state, id, navigator);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.view.setPageTitle(LABEL_SPIN, this.getString("loc_racerule_spin"));
        this.view.setPageTitle(LABEL_SPIN_POINTS, null);
        this.view.setPageTitle(LABEL_WIN, this.getString("loc_racerule_win"));
        this.view.setPageTitle(LABEL_WIN_POINTS, null);
    }

    @Override
    public void onEnter2(int id, Object data) {
        super.onEnter2(id, data);
        // Its view builder reads the points options when it lays out, before the in-transition completes.
        this.setPointsLabel("NOS_Spin", LABEL_SPIN_POINTS, LABEL_SPIN_POINTS_TEXT, PROPERTY_SPIN_PINTS);
        this.setPointsLabel("NOS_Win", LABEL_WIN_POINTS, LABEL_WIN_POINTS_TEXT, PROPERTY_WIN_POINTS);
    }

    @Override
    public void onInTransitionComplete(int id, Object data) {
        super.onInTransitionComplete(id, data);
        this.getListener().dispatch(LABEL_TITLE, this.getString("loc_racerules_numberofspins_rules").toUpperCase());
    }

    /**
     * Trace: a reward value of "3" stores option 3 and writes the text with points "3". When the
     * reward or its value is missing, 0 is stored and "0" is shown rather than the "-" used on
     * other rule pages.
     */
    private void setPointsLabel(String rewardKey, int labelId, String textKey, String propertyName) {
        Race.Reward reward = this.race.findReward(rewardKey);
        int points = 0;
        if (reward != null && reward.value != null) {
            // reward.value must be a decimal integer string, or Integer.valueOf throws
            // NumberFormatException.
            points = Integer.valueOf(reward.value);
        }

        this.view.putOption(propertyName, Integer.valueOf(points));
        final int pointsValue = points;
        this.getLabelView().setText(labelId, this.getContext().getTimeline().translate(textKey, new Hashtable<String, String>() {
            {
                this.put("points", String.valueOf(pointsValue));
            }
        }));
    }

    @Override
    public boolean isRuleMet(Race.EventType eventType) {
        // Only the NrOfSpins event type matches this page.
        return Race.EventType.NrOfSpins.equals(eventType);
    }
}
