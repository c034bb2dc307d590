/*
 * Holds one reward grant parsed from a table: amounts of twists, free spins, VIP points and
 * booster, the eligible free-spin games, the expiry, and an optional payload naming the challenge
 * or race behind it. parse reads every field, defaulting missing numbers to 0 and strings to null.
 */
package unnamed;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class RewardInfo {
    /**
     * These constants hold the same text as three of the literal keys that parse reads.
     */
    private static final String RACE_RANK = "RaceRank";
    private static final String MILESTONE_INDEX = "MilestoneIndex";
    private static final String PAYLOAD = "Payload";
    public int userId;
    public long rewardId;
    public String rewardType;
    public long twistsAmount;
    public int freeSpinsAmount;
    public List<Integer> freeSpinsGames;
    public int vipPointsAmount;
    public int boosterDurationMinutes;
    public String boosterType;
    public int boosterPercentage;
    public String expirationDate;
    public RewardPayload payload;

    public static RewardInfo parse(ConfigReader config) {
        RewardInfo r = new RewardInfo();
        r.userId = config.getInt("userId", 0);
        r.rewardId = config.getLong("ID", 0L);
        r.rewardType = config.getString("RewardType", (String) null);
        r.twistsAmount = config.getLong("TwistsAmount", 0L);
        r.freeSpinsAmount = config.getInt("FreeSpinsAmount", 0);

        // freeSpinsGames stays null when the key is missing, but becomes an empty list when the
        // list holds no numbers.
        Vector games = config.getVector("FreeSpinsGames", (Vector) null);

        if (games != null) {
            r.freeSpinsGames = new Vector();

            for (Object id : games) {
                // Non-numeric elements are dropped and numbers truncated, so [101, "x", 102.7]
                // gives [101, 102].
                if (id instanceof Number) {
                    r.freeSpinsGames.add(Integer.valueOf(((Number) id).intValue()));
                }
            }
        }

        r.vipPointsAmount = config.getInt("VipPointsAmount", 0);
        r.boosterDurationMinutes = config.getInt("BoosterDurationMinutes", 0);
        r.boosterType = config.getString("BoosterType", (String) null);
        r.boosterPercentage = config.getInt("BoosterPercentage", 0);
        r.expirationDate = config.getString("ExpirationDate", (String) null);

        Hashtable payloadTable = config.getHashtable("Payload", (Hashtable) null);

        if (payloadTable != null) {
            ConfigReader p = new ConfigReader(payloadTable);
            RewardPayload payload = new RewardPayload();
            payload.challengeId = p.getInt("challengeId", 0);
            // Only milestoneIndex has a null default, which tells a missing index apart from index
            // 0; the other payload ints default to 0.
            payload.milestoneIndex = p.getInteger("MilestoneIndex", (Integer) null);
            payload.raceId = p.getInt("raceId", 0);
            payload.raceRank = p.getInt("RaceRank", 0);
            payload.leaderBoardType = p.getString("LeaderBoardType", (String) null);
            payload.scoringSystem = p.getString("ScoringSystem", (String) null);
            r.payload = payload;
        }

        return r;
    }

    /**
     * Keys inside the payload mix cases: challengeId and raceId start lower case, the rest upper
     * case.
     */
    public static class RewardPayload {
        public int challengeId;
        public Integer milestoneIndex;
        public int raceId;
        public int raceRank;
        public String leaderBoardType;
        public String scoringSystem;

        public RewardPayload() {}
    }
}
