/*
 * Parses a successful bonus response into settings grouped by name. The constructor walks the
 * body's "__content__" array and points the inherited getters at each table entry with initValues.
 * It then copies that entry's fields into a BonusSettings stored under the entry's Name. Entries
 * that are not tables, or that have no Name, are skipped. A later entry with the same Name
 * replaces the earlier one in the map. A failed status or a missing array leaves the map empty.
 */
package unnamed;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class BonusResponse extends ApiResponse {

    private static final String NAME = "Name";
    private static final String MIN_POINTS = "MinPoints";
    private static final String TIME_BONUS_PERCENTAGE = "TimeBonusPercentage";
    private static final String BONUS_INTERVAL_MINUTES = "BonusIntervalMinutes";
    private static final String DAILY_BONUS_PERCENTAGE = "DailyBonusPercentage";
    private static final String PROMOTION_EXTRA = "PromotionExtra";
    private static final String VIDEO_BONUS_INTERVAL = "VideoBonusInterval";
    private static final String VIDEO_BONUS_MULTIPLIER = "VideoBonusMultiplier";
    private static final String VIDEO_BONUS_MAXIMUM_VIEWS = "VideoBonusMaximumViews";

    public static final ResponseFactory<Hashtable> BONUS_FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int status) {
            return new BonusResponse(data, headers, status);
        }
    };

    /**
     * The constructor fills this map. The field is final, but the HashMap contents can still be
     * changed by any caller.
     */
    public final Map<String, BonusSettings> bonusSettings = new HashMap<String, BonusSettings>();

    public BonusResponse(Hashtable data, Hashtable headers, int status) {
        super(data, headers, status);
        if (this.status.isSuccess()) {
            Vector arr = getVector2("__content__", (Vector) null);
            if (arr != null) {
                for (Object entry:arr) {
                    if (entry instanceof Hashtable) {
                        Hashtable table = (Hashtable) entry;
                        initValues(table);
                        String name = getString2(NAME, (String) null);
                        if (name != null) {
                            BonusSettings bs = new BonusSettings();
                            // Every numeric field defaults to 0 when it is absent, so a missing
                            // value cannot be told apart from a real 0.
                            bs.minPoints = getLong(MIN_POINTS, 0);
                            bs.timeBonusPercentage = getInt(TIME_BONUS_PERCENTAGE, 0);
                            bs.bonusIntervalMinutes = getInt(BONUS_INTERVAL_MINUTES, 0);
                            bs.dailyBonusPercentage = getInt(DAILY_BONUS_PERCENTAGE, 0);
                            bs.promotionExtra = getInt(PROMOTION_EXTRA, 0);
                            bs.videoBonusInterval = getInt(VIDEO_BONUS_INTERVAL, 0);
                            bs.videoBonusMultiplier = getInt(VIDEO_BONUS_MULTIPLIER, 0);
                            bs.videoBonusMaximumViews = getInt(VIDEO_BONUS_MAXIMUM_VIEWS, 0);
                            bonusSettings.put(name, bs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds one named bonus configuration. Values are stored exactly as read, with no range
     * checks.
     */
    public static class BonusSettings {
        public long minPoints;
        public int timeBonusPercentage;
        public int bonusIntervalMinutes;
        public int dailyBonusPercentage;
        public int promotionExtra;
        public int videoBonusInterval;
        public int videoBonusMultiplier;
        public int videoBonusMaximumViews;
    }
}
