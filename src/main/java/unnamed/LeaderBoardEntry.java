/*
 * One player's leaderboard row: board id, player id, masked nickname, rank, score, counters and
 * reward settings, all read once from capitalized keys and then fixed. Numbers default to 0 and
 * strings to null when a key is missing. Rows are built from the top-ten and per-player
 * leaderboard messages.
 */
package unnamed;

public class LeaderBoardEntry {
    public final int twistRewardMultiplier;
    public final int vipPoints;
    public final String boosterPackage;
    public final long boosterDurationMinutes;
    public final String boosterTypeName;
    public final long boosterPercentage;
    public final int freeSpins;
    public final int leaderBoardId;
    public final String maskedNickname;
    public final long score;
    public final int playerId;
    public final int rank;
    public final int spinCounter;
    public final int winStreakCounter;
    public final int winningsBuffer;

    public LeaderBoardEntry(ConfigReader config) {
        twistRewardMultiplier = config.getInt("TwistRewardMultiplier", Integer.valueOf(0));
        vipPoints = config.getInteger("VipPoints", Integer.valueOf(0));
        boosterPackage = config.getString("BoosterPackage", (String) null);
        boosterDurationMinutes = config.getLong("BoosterDurationMinutes", 0L);
        boosterTypeName = config.getString("BoosterType", (String) null);
        // boosterPercentage is read as a long, unlike the int-valued fields around it.
        boosterPercentage = config.getLong("BoosterPercentage", 0L);
        freeSpins = config.getInteger("FreeSpins", Integer.valueOf(0));
        // The id key here is spelled LeaderBoardID, with a capital D.
        leaderBoardId = config.getInteger("LeaderBoardID", Integer.valueOf(0));
        maskedNickname = config.getString("MaskedNickname", (String) null);
        score = config.getLong("Score", 0L);
        playerId = config.getInteger("PlayerId", Integer.valueOf(0));
        rank = config.getInteger("Rank", Integer.valueOf(0));
        spinCounter = config.getInteger("SpinCounter", Integer.valueOf(0));
        winStreakCounter = config.getInteger("WinStreakCounter", Integer.valueOf(0));
        winningsBuffer = config.getInteger("WinningsBuffer", Integer.valueOf(0));
    }
}
