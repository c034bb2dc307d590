/*
 * Keeps the daily bonus state in a storage-backed data model and starts the network call that
 * collects the bonus. The state is the offered values, the picked index, the streak day, the
 * per-day streak values, the winning value, the last response code and the last pick time.
 * fetchValues sets an in-memory progress flag and runs the controller's collect task. On success
 * it reads the streak data from the navigator's model for a tracking event and then calls
 * onSuccess. On failure it clears the flag and shows either a retry dialog that repeats the call
 * or an error dialog that ends in onError. Availability is decided from the stored timestamp by
 * whole calendar days in a fixed time zone.
 */
package unnamed;

import com.ixledor.gta.app.states.StateDailyBonus;
import com.rennonex.app.core.network.NetworkCallContext;
import java.net.HttpURLConnection;

import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class DailyBonusModel extends DataModel {

    public static final String MODEL_KEY = "DailyBonus";

    private static final String POSSIBLE_VALUES = "possible_values";
    private static final String PICKED_VALUE_INDEX = "picked_value_index";
    private static final String STREAK_DAY = "streak_day";
    private static final String STREAK_DAY_VALUES = "streak_day_values";
    private static final String WINNING_VALUE = "winning_value";
    private static final String LAST_VALUES_RESPONSE_CODE = "lastValuesResponseCode";
    private static final String TIMESTAMP = "dailyTimestamp";
    /**
     * Held only in memory, not in storage: fetchValues sets it, saveValues, resetValues and the
     * error handler clear it, and isInProgress reads it.
     */
    private boolean fetchInProgress;

    public DailyBonusModel(StateStorage storage) {
        // Each key is registered with its value type before any put or get; the getters below cast
        // stored values back to these types.
        super(MODEL_KEY, storage);

        add(POSSIBLE_VALUES, int[].class);
        add(PICKED_VALUE_INDEX, Integer.class);
        add(STREAK_DAY, Integer.class);
        add(STREAK_DAY_VALUES, Hashtable.class);
        add(WINNING_VALUE, Long.class);
        add(LAST_VALUES_RESPONSE_CODE, Integer.class);
        add(TIMESTAMP, Long.class);
    }

    /**
     * Writes the five values through one transaction and clears the progress flag; the timestamp
     * and response code are not touched and have their own setters.
     */
    public void saveValues(int[] values, int pickedIndex, int streakDay, Hashtable streakDayValues, long winningValue) {
        this.fetchInProgress = false;

        beginTransaction()
                .put(POSSIBLE_VALUES, values)
                .put(PICKED_VALUE_INDEX, pickedIndex)
                .put(STREAK_DAY, streakDay)
                .put(STREAK_DAY_VALUES, streakDayValues)
                .put(WINNING_VALUE, winningValue)
                .commit();
    }

    /**
     * @return array of possible pack values that player can get
     */
    public int[] getPossibleValues() {
        return (int[]) get(POSSIBLE_VALUES);
    }

    /**
     * @return index of award picked from possible values
     */
    public int getPickedValueIndex() {
        // -1 when nothing is stored, which getPickedValue and hasPickedValue treat as no pick.
        return get(PICKED_VALUE_INDEX, -1);
    }

    /**
     * @return awarded amount of coins
     */
    public int getPickedValue() {
        int index = getPickedValueIndex();
        int[] possibleValues = getPossibleValues();

        // Example: values {10, 20, 50} with index 2 gives 50; index -1 or 3, or no stored array,
        // gives 0.
        if (possibleValues != null && index >= 0 && index < possibleValues.length) {

            return possibleValues[index];
        }

        return 0;
    }

    /**
     * @return current day of the streak
     */
    public int getStreakDay() {
        return get(STREAK_DAY, 0);
    }

    /**
     * @return values of coins for each streak day
     */
    public Hashtable getStreakDayValues() {
        return (Hashtable) get(STREAK_DAY_VALUES);
    }

    /**
     * @return the stored winning value
     */
    public long getWinningValue() {
        return get(WINNING_VALUE, 0L);
    }

    /**
     * The response code 0 makes isLastValuesResponseOk false until a new code is set, and the
     * empty array with index -1 makes hasPickedValue false; the stored timestamp is kept.
     */
    public void resetValues() {
        this.fetchInProgress = false;

        setLastValuesResponseCode(0);
        saveValues(new int[0], -1, 0, null, 0);
    }

    public boolean hasPickedValue() {
        int[] values = getPossibleValues();
        int index = getPickedValueIndex();

        // Same bounds check as getPickedValue, so this is true exactly when that method reads a
        // real array entry, even if the entry itself is 0.
        return values != null && index >= 0 && index < values.length;
    }

    public void setTimestamp(Long timeStamp) {
        beginTransaction().put(TIMESTAMP, timeStamp).commit();
    }

    public boolean isDailyBonusAvailable() {
        Long timestamp = get(TIMESTAMP, null);
        // With no timestamp stored, the bonus counts as available.
        if (timestamp != null) {
            Date lastPickDate = new Date(timestamp);
            TimeZone timeZone = TimeZone.getTimeZone("Europe/Vienna");
            Calendar lastPickDateCalendar = Calendar.getInstance(timeZone);
            lastPickDateCalendar.setTime(lastPickDate);

            Date now = new Date();
            Calendar thisPickDateCalendar = Calendar.getInstance(timeZone);
            thisPickDateCalendar.setTime(now);

            // Truncating both times to midnight compares calendar days, not elapsed time: a pick
            // at 23:50 and a check at 00:10 the next day are 24 hours apart after truncation, so
            // the bonus is available after twenty minutes.
            lastPickDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            lastPickDateCalendar.set(Calendar.MINUTE, 0);
            lastPickDateCalendar.set(Calendar.SECOND, 0);
            lastPickDateCalendar.set(Calendar.MILLISECOND, 0);
            thisPickDateCalendar.set(Calendar.HOUR_OF_DAY, 0);
            thisPickDateCalendar.set(Calendar.MINUTE, 0);
            thisPickDateCalendar.set(Calendar.SECOND, 0);
            thisPickDateCalendar.set(Calendar.MILLISECOND, 0);

            // Whole hours between the two midnights; Math.abs makes a stored time a day or more in
            // the future count the same as one in the past.
            long h = TimeUnit.HOURS.convert(Math.abs(thisPickDateCalendar.getTimeInMillis() - lastPickDateCalendar.getTimeInMillis()), TimeUnit.MILLISECONDS);

            // 23 rather than 24 still accepts the next day when the day between the two midnights
            // is one hour short from a daylight-saving change; the same day gives 0 and is not
            // available.
            return h >= 23L;
        }
        return true;
    }

    /** The lobby message handler's name for {@link #isDailyBonusAvailable()}. */
    public boolean isNotificationsEnabled() {
        return isDailyBonusAvailable();
    }

    public void setLastValuesResponseCode(int responseCode) {
        beginTransaction()
                .put(LAST_VALUES_RESPONSE_CODE, responseCode)
                .commit();
    }

    public boolean isLastValuesResponseOk() {
        // An unset code defaults to 200, so a model that was never fetched counts as OK; 403
        // counts as OK next to 200, while any other code, including the 0 from resetValues, does
        // not.
        int lastResponseCode = get(LAST_VALUES_RESPONSE_CODE, 200);
        return lastResponseCode == HttpURLConnection.HTTP_OK || lastResponseCode == HttpURLConnection.HTTP_FORBIDDEN;
    }

    public boolean isInProgress() {
        return fetchInProgress;
    }

    public void fetchValues(
            final LobbyNavigator navigator,
            final UserFunController controller,
            final GameContext gameContext,
            final Runnable onSuccess,
            final Runnable onError

    ) {
        // Set before the task starts, so isInProgress reports true while the request is pending.
        fetchInProgress = true;
        ResultTask.from(controller.collectDailyBonus())
                .setSuccessHandlerOn(ExecutorHolder.customExecutor, new ValueConsumer<Object>() {

                    @Override
                    public void accept(Object status) {
                        fetchInProgress = true;

                        // Streak data for tracking is read from the model the navigator returns.
                        DailyBonusModel dailyBonusModel = navigator.getNotifier();
                        String streakDay = String.valueOf(dailyBonusModel.getStreakDay());

                        Object streakDayValues = dailyBonusModel.getStreakDayValues() != null
                                ? dailyBonusModel.getStreakDayValues().get(streakDay)
                                : null;

                        // The per-day map is keyed by the streak day as a string; a missing map, a
                        // missing key or a non-Double value gives 0 coins in the tracking event.
                        double coinValues = streakDayValues instanceof Double ? ((Double) streakDayValues) : 0;
                        navigator.getTracker().track(TrackingEvent.Events.dailyBonus(
                                dailyBonusModel.getPickedValue(),
                                dailyBonusModel.getStreakDay(),
                                coinValues));

                        // onSuccess is optional and skipped when null.
                        if (onSuccess != null) {
                            onSuccess.run();
                        }
                    }
                })
                .setErrorHandlerOn(ExecutorHolder.customExecutor, new ValueCallback() {

                    @Override
                    public void onValue(Object responseObject, String message) {
                        // Cleared before any dialog, so isInProgress is false while the user sees
                        // the error.
                        fetchInProgress = false;
                        String title = null;
                        int code = 0;
                        // Only a ResponseStatus yields a code and title; otherwise code stays 0
                        // and title null, which leads to the plain error dialog with the message
                        // as given.
                        if (responseObject instanceof ResponseStatus) {
                            StringResolver localizer = navigator.getStringResolver();
                            code = ((ResponseStatus) responseObject).getStatusCode();
                            title = localizer.getString(code);
                            // A message passed in takes precedence; only when it is missing is one
                            // looked up for the code among the daily bonus state's strings.
                            if (message == null) {
                                message = localizer.getString(code, StateDailyBonus.class);
                            }
                        }

                        // status 10 offers a retry
                        if (code == NetworkCallContext.CONNECTION_ERROR) {
                            ErrorDialogs.showRetry(title, message, gameContext.eventBus(), new Runnable() {

                                @Override
                                public void run() {
                                    // Repeats the whole call with the same arguments, which sets
                                    // the flag again and, on another connection error, offers
                                    // another retry.
                                    fetchValues(navigator, controller, gameContext, onSuccess, onError);
                                }
                            });
                        } else {
                            ErrorDialogs.showError(title, message, gameContext.eventBus(), onError);
                        }
                    }
                }).start();
    }
}
