/*
 * Converts a timed bonus values response into the stored model, turning its "HH:MM:SS" strings
 * into milliseconds. It also checks whether a collect response carries an awarded amount.
 */
package unnamed;

import java.util.Calendar;

public class TimedBonusHelper {

    public static boolean applyModel(TimeBonusValuesResponse value, TimedBonusModel model){
        // Returns false and leaves the model untouched when the response or either time string is
        // null.
        if (value != null) {
            String endTimeStr = value.nextTimedBonusAvailableIn;
            String intervalStr = value.timedBonusInterval;
            long amount = value.timedBonusValue;
            long baseAmount = value.timedBonusBaseValue;
            if (endTimeStr != null && intervalStr != null) {
                long interval = parseTime(intervalStr, true);
                long endPlayableAt = parseTime(endTimeStr, false);
                model.save2(interval, amount, baseAmount, endPlayableAt, value.boosterPercentage);
                LogFacade.info("[TB] EndTime" + model.getEndTime());
                LogFacade.info("[TB] Interval" + model.getTimeBonusInterval());
                LogFacade.info("[TB] Multiplier" + model.getTimeBonusAmount());

                return true;
            }
        }
        return false;
    }

    /**
     * Adds the three parts to the current time: "01:30:00" gives 5,400,000 ms as a duration and
     * now + 5,400,000 as an end time. A string without exactly three parts gives 0 or now.
     */
    private static long parseTime(String timeStr, boolean isDuration) {
        String[] split = timeStr.split(":");
        Calendar calendar = Calendar.getInstance();

        long now = calendar.getTimeInMillis();
        if(split.length == 3) {
            calendar.add(Calendar.HOUR, parseInt(split[0]));
            calendar.add(Calendar.MINUTE, parseInt(split[1]));
            calendar.add(Calendar.SECOND, parseInt(split[2]));
        }
        if (isDuration) {
            return calendar.getTimeInMillis() - now;
        } else {
            return calendar.getTimeInMillis();
        }
    }

    /**
     * Falls back to Double and then Float parsing, truncating toward zero: "1.5" gives 1, and text
     * that no parser accepts gives 0.
     */
    private static int parseInt(String market) {
        try {
            return Integer.parseInt(market);
        } catch (NumberFormatException nfe) {
            try {
                return (int) Double.parseDouble(market);
            } catch (NumberFormatException nfe2) {
                try {
                    return (int) Float.parseFloat(market);
                } catch (NumberFormatException nfe3) {
                    return 0;
                }
            }
        }
    }

    public static boolean hasResponse(TimeBonusCollectResponse timeBonusCollectResponse) {
        return timeBonusCollectResponse != null && timeBonusCollectResponse.awardedBonusAmount != null;
    }
}
