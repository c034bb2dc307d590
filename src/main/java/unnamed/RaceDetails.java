/*
 * Plain holder for one race: its codes, time window, entry requirements, eligible games, scoring
 * settings, and the player's own score, the top scores and the neighbour update. Nothing is parsed
 * here.
 */
package unnamed;

import java.util.List;

public class RaceDetails {
    public int raceId;
    public String leaderBoardTypeCode;
    public String name;
    public String rewardSetCode;
    public String scoringSystemCode;
    public String startTime;
    public String endTime;
    public Audience channel;
    /**
     * The bet multiplier is a double while the minimum bet is an int.
     */
    public double minimumBetMultiplier;
    public int minimumBet;
    public int minimumLevel;
    public String minimumVipStatus;
    public String textKeyTemplate;
    public String contentSet;
    public int winnersCount;
    public long timeToEnd;
    public long timeToStart;
    public List<Integer> nrgsIds;
    public List<TaggedValue> scoringSystemSettings;
    public LeaderBoardEntry myScore;
    public List<LeaderBoardEntry> topScores;
    public LeaderBoardUpdate leaderBoardUpdate;

    /**
     * Name, description and value strings for one race entry; all start null.
     */
    public static class TaggedValue {
        public String name;
        public String description;
        public String value;

        public TaggedValue() {}
    }
}
