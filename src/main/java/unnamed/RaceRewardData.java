/*
 * Flattens a RewardInfo into one reward record: race fields copied from its optional payload, plus
 * up to four RewardItem values, one for each reward kind with a positive amount. A kind without a
 * positive amount leaves its field null, so callers must null-check each item.
 */
package unnamed;

public class RaceRewardData {

    public long timestamp;

    public int raceId;
    public int points;
    public Race.RaceType tier;
    public Race.EventType category;

    public RewardItem twistBonus;
    public RewardItem boosterPackage;
    public RewardItem freeSpins;
    public RewardItem vipPoints;


    public RaceRewardData(RewardInfo rewardInfo) {
        this.timestamp = rewardInfo.rewardId;
        // When payload is null, raceId and points stay 0 and tier and category stay null.
        if (rewardInfo.payload != null) {
            this.raceId = rewardInfo.payload.raceId;
            this.points = rewardInfo.payload.raceRank;
            // tier and category are looked up only when their strings are present; category must
            // match an EventType constant name for valueOf.
            this.tier = rewardInfo.payload.leaderBoardType != null ? Race.RaceType.fromString(rewardInfo.payload.leaderBoardType) : null;
            this.category = rewardInfo.payload.scoringSystem != null ? Race.EventType.valueOf(rewardInfo.payload.scoringSystem) : null;
        }
        if (rewardInfo.twistsAmount > 0) {
            this.twistBonus = new RewardItem(rewardInfo.twistsAmount, RewardType.TWISTBONUS, null, null);
        }
        if (rewardInfo.boosterDurationMinutes > 0) {
            // The booster item carries boosterType in extra and the percentage, converted to text,
            // in extraText.
            this.boosterPackage = new RewardItem(rewardInfo.boosterDurationMinutes, RewardType.BOOSTERPACKAGE, rewardInfo.boosterType, String.valueOf(rewardInfo.boosterPercentage));
        }
        if (rewardInfo.freeSpinsAmount > 0) {
            this.freeSpins = new RewardItem(rewardInfo.freeSpinsAmount, RewardType.FREESPINS, null, null);
        }
        if (rewardInfo.vipPointsAmount > 0) {
            this.vipPoints = new RewardItem(rewardInfo.vipPointsAmount, RewardType.VIPPOINTS, null, null);
        }
    }

    public static enum RewardType {
        BOOSTERPACKAGE, FREESPINS, VIPPOINTS, TWISTBONUS
    }


    /**
     * Immutable reward entry: an amount, its kind, and two optional strings that only the booster
     * kind fills here.
     */
    public static class RewardItem {
        public final long amount;
        public final RewardType type;
        public final String extra;
        public final String extraText;

        RewardItem(long amount, RewardType type, String extra, String extraText) {
            this.amount = amount;
            this.type = type;
            this.extra = extra;
            this.extraText = extraText;
        }
    }
}
