/*
 * Shows the details of one race: how many players take part, a requirements popup and a ranked
 * list. Each is set up once in initialize from the race's start and end times and the user's
 * profile. The view's content type switches between a locked view and the rank list, and a toggle
 * button flips a shared pair that tells the view whether the details are shown.
 */
package unnamed;

public class RaceDetailsController extends ComponentWidget<LobbyNavigator, AppMvcController> implements ValueListener {
    public static final String PROPERTY_CONTENT_TYPE = "content type";
    public static final String PROPERTY_SHOW_DETAILS = "show details";
    /**
     * toggles the details
     */
    public static final int BUTTON_TOGGLE_COLLAPSE = IdGenerator.nextId();
    /**
     * Text label for the number of participating players
     */
    public static final int LABEL_PARTICIPATING_PLAYERS = IdGenerator.nextId();
    /**
     * Content type shown when the race is locked for the user
     */
    public static final int CONTENT_TYPE_LOCKED = IdGenerator.nextId();
    public static final int CONTENT_TYPE_RANKS = IdGenerator.nextId();
    private final Race race;
    private final RaceModel rankProvider;
    /**
     * Created only for races that have not ended, so it may stay null.
     */
    private LeaderboardRequirementsPanel restrictionsPopup;
    /**
     * first holds the show-details flag (null until the first toggle) and second the callback
     * given to setDetailsListener. The same pair object is put into the view again on each toggle.
     */
    private ValuePair<Boolean, Runnable> detailsToggle;

    RaceDetailsController(StateBase screen, ControllerFacade view, LobbyNavigator navigator, Race race) {
        super(screen, view, navigator);
        this.race = race;
        this.rankProvider = navigator.isMuted().getRaceModel();
    }

    @Override
    public void initialize() {
        super.initialize();
        ControllerFacade view = getView();
        view.logMessage(BUTTON_TOGGLE_COLLAPSE, null, "toggle collable");
        // The [nr_players] placeholder is replaced with the race's rank value, number-formatted.
        // Without a race the label is empty.
        final String playersText = race != null ? getString("loc_racerule_first_x_players").replace("[nr_players]", "" + getContext().getNumberFormatter().format(race.rank)) : "";
        view.setItemName(LABEL_PARTICIPATING_PLAYERS, playersText);
        if (race != null && race.hasEnded()) {
            getItemPublisher().setVisible(LABEL_PARTICIPATING_PLAYERS, false);
        }
        view.getNavigation().addObserver(this);

        // check if the leaderboard starts/ends in the future

        boolean started = race != null && race.startTime > System.currentTimeMillis();
        boolean hasEnded = race != null && race.endTime < System.currentTimeMillis();
        // A race starting in the future gets the upcoming list style; any other race, running or
        // ended, gets the result style.
        int listMode = started ? RankListController.LIST_STYLE_LONG_UPCOMING : RankListController.LIST_STYLE_LONG_RESULT;
        if (!hasEnded) {
            restrictionsPopup = new LeaderboardRequirementsPanel(getScreen(), LobbyNavigator.ComponentKeys.RACES_RESTRICTIONS, getComponent(), getView(), false, LeaderboardRequirementsPanel.PresentationMode.Popup);
            addChild(restrictionsPopup);
        }

        UserProfile profile = getComponent().getUserProfile();
        // Up to 4 ranks are listed for the current user's id, without lifecycle observation. The
        // list's view is disabled.
        RankListController rankController = new RankListController(getScreen(), LobbyNavigator.ComponentKeys.RACES_RANKS, getComponent(), getView(), race, rankProvider, profile != null ? profile.getUserId() : null, false, listMode, 4, false);
        rankController.getView().setEnabled(false);
        addChild(rankController);
        // Chosen once at initialize; it is not recomputed when the profile or the time changes.
        view.putOption(PROPERTY_CONTENT_TYPE, isLocked() ? CONTENT_TYPE_LOCKED : CONTENT_TYPE_RANKS);
    }

    public void setDetailsListener(Runnable callback) {
        // The flag starts as null, so the view sees the details as not yet toggled.
        detailsToggle = new ValuePair<>(null, callback);
        getView().putOption(PROPERTY_SHOW_DETAILS, detailsToggle);
    }

    /**
     * An ended race is never locked. Otherwise it is locked when its priority exceeds the user's
     * level (0 without a profile) or its status is above the user's VIP rank (NONE without VIP
     * status).
     */
    private boolean isLocked() {
        if (race != null) {
            if (race.endTime < System.currentTimeMillis()) {
                return false;
            } else {
                UserProfile profile = getComponent().getUserProfile();
                int level = profile != null ? profile.getLevel() : 0;
                RankTier status = profile != null && profile.getVipStatus() != null ? profile.getVipStatus().getRank() : RankTier.NONE;
                return (race.priority > level) || (race.status != null && race.status.isAbove(status));
            }
        }
        return false;
    }

    @Override
    public void onResume(int enterDirection, Object nextEvent) {
        super.onResume(enterDirection, nextEvent);
        if (restrictionsPopup != null) {
            // Requirements are refreshed on every resume, since they depend on the race and the
            // user's current state.
            restrictionsPopup.updateRequirements(race);
        }
    }

    @Override
    public void onValueChanged(int id) {
        if (id == BUTTON_TOGGLE_COLLAPSE) {
            ControllerFacade view = getView();
            // A null flag counts as false, so presses give true, false, true and so on.
            detailsToggle.first = detailsToggle.first == null || !detailsToggle.first;
            view.putOption(PROPERTY_SHOW_DETAILS, detailsToggle);
        }
    }
}
