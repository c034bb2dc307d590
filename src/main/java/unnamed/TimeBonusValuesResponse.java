/*
 * Reads the timed bonus state on an ok status: when the next bonus is available, as a string and
 * in milliseconds, its availability, the current and base bonus values, the interval as a string
 * and in minutes, and a booster percentage.
 */
package unnamed;

import java.util.Hashtable;

public class TimeBonusValuesResponse extends BaseResponse {
    public static final ResponseFactory FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable response, Hashtable headers, int statusCode) {
            return new TimeBonusValuesResponse(response, headers, statusCode);
        }
    };

    public String nextTimedBonusAvailableIn;
    public long nextTimedBonusAvailableInMilliseconds;
    public RewardStatus nextBonusAvailability;
    public long timedBonusValue;
    public long timedBonusBaseValue;
    public String timedBonusInterval;
    public int timedBonusIntervalInMinutes;
    public int boosterPercentage;

    public TimeBonusValuesResponse(Hashtable response, Hashtable headers, int statusCode) {
        super(response, headers, statusCode);
        if (status.isOk()) {
            nextTimedBonusAvailableIn = getString2("nextTimedBonusAvailableIn", (String) null);
            nextTimedBonusAvailableInMilliseconds = getLong("nextTimedBonusAvailableInMilliseconds", 0L);
            // Reads the same availabilityNextBonus key as the shop bonus response;
            // RewardStatus.fromString receives null when the key is absent.
            nextBonusAvailability = RewardStatus.fromString(getString2("availabilityNextBonus", (String) null));
            // Longs and ints default to 0 and strings to null when a key is missing, so a zero
            // cannot be told from an absent value.
            timedBonusValue = getLong("timedBonusValue", 0L);
            timedBonusBaseValue = getLong("timedBonusBaseValue", 0L);
            timedBonusInterval = getString2("timedBonusInterval", (String) null);
            timedBonusIntervalInMinutes = getInt("timedBonusIntervalInMinutes", 0);
            boosterPercentage = getInt("boosterPercentage", 0);
        }
    }

}
