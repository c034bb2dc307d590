/*
 * Decides when the rate-the-app screen may be shown. It keeps persistent counters for completed
 * milestones and for game starts on consecutive calendar days, a persistent seen flag, a "later"
 * timestamp and a transient trigger flag. Game events compare these counters with AppConfig
 * thresholds and set the trigger flag once a threshold is reached. shouldShowScreen then combines
 * the trigger, seen, later-delay and feature-state checks. setConfig must be called before
 * onScoreChanged, onMilestoneCompleted, or any onGameStart that lands on a new day, because those
 * read thresholds from config.
 */
package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class RateAppModel extends DataModel {

    private static final String NUM_COMPLETED_MILESTONES = "num_complete_milestones";
    private static final String LAST_RUN_APP_VERSION = "last_run_app_version";
    private static final String GAME_STARTS_NUM_DAYS_IN_A_ROW = "game_starts_num_days_in_a_row";
    private static final String LAST_GAME_START_DATE = "last_game_start_date";
    private static final String SCREEN_CAN_BE_TRIGGERED = "screen_can_be_triggered";
    private static final String SCREEN_HAS_BEEN_SEEN = "screen_has_been_seen";
    private static final String USER_CLICKED_LATER_DATE = "user_clicked_later_date";

    private Platform platform;
    public static final String MODEL_KEY = "RateAppModel";

    private AppConfig config;


    public RateAppModel(StateStorage storage) {
        super(MODEL_KEY, storage);
        addPersistent(LAST_RUN_APP_VERSION, String.class);
        add(SCREEN_CAN_BE_TRIGGERED, Boolean.class);
        addPersistent(SCREEN_HAS_BEEN_SEEN, Boolean.class);
        addPersistent(NUM_COMPLETED_MILESTONES, Integer.class);
        addPersistent(LAST_GAME_START_DATE, Long.class);
        addPersistent(GAME_STARTS_NUM_DAYS_IN_A_ROW, Integer.class);
        addPersistent(USER_CLICKED_LATER_DATE, Long.class);

    }

    /**
     * Versions are compared without their last segment, so "3.2.1" after "3.2.0" keeps the state,
     * while "3.3.0" resets it. The reset happens only on ios or when forced. The full version
     * string is always stored.
     */
    public void checkAppVersion(String version, Platform platform, boolean shouldOverrideTriggerState) {
        this.platform = platform;
        String currentVersion = stripLastSegment(version);
        String lastRunVersion = stripLastSegment(get(LAST_RUN_APP_VERSION, null));
        Transaction transaction = beginTransaction();
        if(shouldOverrideTriggerState || (this.platform == Platform.ios && (lastRunVersion == null || !lastRunVersion.equals(currentVersion)))) {
            transaction.put(SCREEN_HAS_BEEN_SEEN, false)
                    .put(USER_CLICKED_LATER_DATE, null);
            resetScreenState(transaction);
        }
        transaction.put(LAST_RUN_APP_VERSION, version).commit();
    }

    /**
     * Puts the counters back to their start values and clears the trigger. It returns the same
     * transaction so callers can chain calls and commit it themselves.
     */
    private Transaction resetScreenState(Transaction transaction) {
        return transaction.put(NUM_COMPLETED_MILESTONES, 0)
                .put(GAME_STARTS_NUM_DAYS_IN_A_ROW, 1)
                .put(LAST_GAME_START_DATE, 0)
                .put(SCREEN_CAN_BE_TRIGGERED, false);
    }

    public void markScreenSeen() {
        beginTransaction().put(SCREEN_HAS_BEEN_SEEN, true).commit();
    }

    public void onScoreChanged(double score_factor) {
        if (score_factor >= config.getRateTheAppGameSessionWinFactor()) {
            enableScreenTrigger();
        }
    }

    public void triggerScreen() {
        enableScreenTrigger();
    }

    private void enableScreenTrigger() {
        beginTransaction().put(SCREEN_CAN_BE_TRIGGERED, true).commit();
    }

    public void onGameStart(long startTime) {
        // With no stored start, the previous start is 0, the epoch, so the first call counts as a
        // gap of many days and sets the streak to 1.
        long previousStartTime = get(LAST_GAME_START_DATE, 0L);
        GregorianCalendar calStart = (GregorianCalendar) GregorianCalendar.getInstance();
        calStart.setTimeInMillis(previousStartTime);
        GregorianCalendar calEnd = (GregorianCalendar) GregorianCalendar.getInstance();
        calEnd.setTimeInMillis(startTime);

        int daysBetween = daysBetween(calStart, calEnd);
        // A result of 0 means the same calendar day, or a startTime earlier than the stored one.
        // In both cases neither the stored date nor the streak changes.
        if (daysBetween == 0) {
            // nothing to do
            return;
        }

        Transaction transaction = beginTransaction();
        transaction.put(LAST_GAME_START_DATE, startTime);

        // Exactly one day later extends the streak; any longer gap restarts it at 1.
        if (daysBetween == 1) {
            int startsNumDaysInARow = get(GAME_STARTS_NUM_DAYS_IN_A_ROW, 1);
            transaction.put(GAME_STARTS_NUM_DAYS_IN_A_ROW, startsNumDaysInARow + 1);
        } else {
            transaction.put(GAME_STARTS_NUM_DAYS_IN_A_ROW, 1);
        }
        transaction.commit();

        // The streak is read back after the commit, so the threshold check sees the value just
        // written.
        int gameStarts = get(GAME_STARTS_NUM_DAYS_IN_A_ROW, 1);
        if (gameStarts >= config.getRateTheAppGameStartsThreshold()) {
            enableScreenTrigger();
        }
    }

    /**
     * Counts calendar days in the calendars' time zone, not elapsed 24-hour spans. For example,
     * day 365 of a 365-day year to day 2 of the next year gives startDay 365 - 365 = 0, so the
     * result is 2.
     */
    static int daysBetween(GregorianCalendar start, GregorianCalendar end) {
        if (start.getTimeInMillis() > end.getTimeInMillis()){
            return 0; // start lies after end
        }
        int startYear, endYear, startDay, endDay;

        startYear = start.get(Calendar.YEAR);
        endYear = end.get(Calendar.YEAR);
        startDay = start.get(Calendar.DAY_OF_YEAR);
        endDay = end.get(Calendar.DAY_OF_YEAR);

        if (startYear < endYear) {
            // Each whole year from startYear up to endYear - 1 is subtracted from startDay. This
            // puts both day numbers on the end year's scale.
            for (int currentYear = endYear - 1; currentYear >= startYear; currentYear--) {
                int yearSize = start.isLeapYear(currentYear) ? 366 : 365;
                startDay -= yearSize;
            }
        }

        return endDay - startDay;
    }

    public void onMilestoneCompleted() {
        int completedMilestones = get(NUM_COMPLETED_MILESTONES, 0);
        completedMilestones++;

        beginTransaction()
                .put(NUM_COMPLETED_MILESTONES, completedMilestones)
                .commit();
        if (completedMilestones >= config.getRateTheAppMilestoneThreshold()) {
            enableScreenTrigger();
        }
    }

    /**
     * All four checks must pass. A missing config counts as the feature being on.
     */
    public boolean shouldShowScreen() {
        boolean canBeTriggered = get(SCREEN_CAN_BE_TRIGGERED, false);
        boolean isSeen = get(SCREEN_HAS_BEEN_SEEN, false);

        boolean clickedLaterTriggered = isLaterTimeElapsed(System.currentTimeMillis());

        boolean isScreenEnabled = config == null || AppConfig.FeatureState.ON.equals(config.getRateTheAppTriggersEnabled());

        return isScreenEnabled && canBeTriggered && !isSeen && clickedLaterTriggered;
    }

    /**
     * With no "later" click the delay counts as elapsed. With a click but no config it never does.
     * For example, a 30-minute setting needs 1,800,000 ms; the 60000L keeps the product in long
     * arithmetic.
     */
    boolean isLaterTimeElapsed(long currentDateInMillis) {
        Long laterDate = get(USER_CLICKED_LATER_DATE);

        //shortcut: later wasn't pressed yet -> show the rate the app screen
        if (laterDate == null) {
            return true;
        }

        if (config == null) {
            return false;
        }

        return (currentDateInMillis - laterDate) >= config.getRateTheAppLaterDurationInMinutes() * 60000L;
    }

    /**
     * Storing the later time also resets the counters and trigger in the same commit, so the
     * screen needs a fresh trigger as well as the elapsed delay.
     */
    public void setLaterDate(long laterDate) {
        Transaction transaction = beginTransaction().put(USER_CLICKED_LATER_DATE, laterDate);
        resetScreenState(transaction);
        transaction.commit();
    }

    /**
     * "3.2.1" gives "3.2"; a string with no dot gives null.
     */
    String stripLastSegment(String version) {
        if (version == null) {
            return null;
        }
        int lastIndexOfPoint = version.lastIndexOf('.');
        if (lastIndexOfPoint >= 0) {
            return version.substring(0, lastIndexOfPoint);
        } else {
            return null;
        }
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }

}
