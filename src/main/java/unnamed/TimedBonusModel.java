/*
 * Persistent timed bonus state: typed fields registered in a DataModel under the "TimedBonus" key
 * and written in transactions. Getters return 0 when a value is absent, and hasTimedBonus needs
 * amount, interval and end time all set. save2 writes the values and then marks the bonus
 * available if availability is unset. The last values response code is stored separately and is
 * not cleared.
 */
package unnamed;

import java.net.HttpURLConnection;
import java.util.Locale;

public class TimedBonusModel extends DataModel {

    private static final String LAST_VALUES_RESPONSE_CODE = "lastValuesResponseCode";

    public static final String MODEL_KEY = "TimedBonus";

    public static final String AVAILABLE = "timeBonusAvailable";
    public static final String END_TIME = "endTime";
    public static final String TIME_BONUS_INTERVAL = "timeBonusInterval";
    public static final String TIME_BONUS_AMOUNT = "timeBonusAmount";
    public static final String TIME_BONUS_BASE_AMOUNT = "timeBonusBaseAmount";
    public static final String BOOSTER_PERCENTAGE = "boosterPercentage";

    public TimedBonusModel(StateStorage store) {
        super(MODEL_KEY, store);

        add(AVAILABLE, Boolean.class);
        add(END_TIME, Long.class);
        add(TIME_BONUS_INTERVAL, Long.class);
        add(TIME_BONUS_AMOUNT, Long.class);
        add(TIME_BONUS_BASE_AMOUNT, Long.class);
        add(BOOSTER_PERCENTAGE, Integer.class);
        add(LAST_VALUES_RESPONSE_CODE, Integer.class);
    }

    public long getEndTime() {
        Long time = (Long) get(END_TIME);
        return (time != null) ? time : 0L;
    }

    public long getTimeBonusInterval() {
        return get(TIME_BONUS_INTERVAL, 0L);
    }

    public long getTimeBonusAmount() {
        return get(TIME_BONUS_AMOUNT, 0L);
    }

    public long getTimeBonusBaseAmount() {
        return get(TIME_BONUS_BASE_AMOUNT, 0L);
    }

    public int getBoosterPercentage() {
        return get(BOOSTER_PERCENTAGE, 0);
    }

    /**
     * Booster percentage and base amount are not required.
     */
    public boolean hasTimedBonus() {
        return get(TIME_BONUS_AMOUNT) != null && get(TIME_BONUS_INTERVAL) != null && get(END_TIME) != null;
    }

    public void clear() {
        // Clears everything except the last values response code, so availability is decided
        // afresh by the next save2.
        beginTransaction()
                .put(AVAILABLE, null)
                .put(TIME_BONUS_AMOUNT, null)
                .put(TIME_BONUS_BASE_AMOUNT, null)
                .put(TIME_BONUS_INTERVAL, null)
                .put(END_TIME, null)
                .put(BOOSTER_PERCENTAGE, null)
                .commit();
    }

    public void save2(long interval, long amount, long baseAmount, long endPlayableAt, int boosterPercentage) {
        beginTransaction()
                .put(TIME_BONUS_INTERVAL, interval)
                .put(TIME_BONUS_AMOUNT, amount)
                .put(TIME_BONUS_BASE_AMOUNT, baseAmount)
                .put(END_TIME, endPlayableAt)
                .put(BOOSTER_PERCENTAGE, boosterPercentage)
                .commit();

        String NEXT_AVAILABLE_MILLIS = "NEXT_AVAILABLE_MILLIS: %d ( %d seconds\u201a from now)";

        LogFacade.info("[--------------------------------------------------]");
        LogFacade.info("[----------- Saved Model saveTimedBonus -----------]");

        // The logged seconds are (endPlayableAt - now) / 1000, truncated; e.g. an end time 90,500
        // ms ahead logs 90.
        LogFacade.info(String.format(
                Locale.getDefault(),
                NEXT_AVAILABLE_MILLIS,
                endPlayableAt,
                (endPlayableAt - System.currentTimeMillis()) / 1000));
        LogFacade.info("[--------------------------------------------------]");

        // AVAILABLE is set to true only when it is unset, so a stored false survives later saves
        // until clear nulls it.
        if (hasTimedBonus() && get(AVAILABLE) == null) {
            beginTransaction().put(AVAILABLE, true).commit();
        }
    }

    public void saveLastValuesResponseCode(int value) {
        beginTransaction().put(LAST_VALUES_RESPONSE_CODE, value).commit();
    }

    public boolean isLastValuesResponseOk() {
        // Nothing saved counts as OK because the default is 200; a saved 500, for example, gives
        // false.
        return get(LAST_VALUES_RESPONSE_CODE, HttpURLConnection.HTTP_OK) == HttpURLConnection.HTTP_OK;
    }

}
