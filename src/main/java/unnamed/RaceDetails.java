package unnamed;

import java.util.List;

/**
 * Race description holder; myScore, topScores and leaderBoardUpdate stay null until assigned.
 */
public class RaceDetails {
    public int raceId;
    public String name;
    public String subtitle;
    public String description;
    public String startDate;
    public String endDate;
    public String imageUrl;
    public Audience settings;
    public double prizePool;
    public int maxPlayers;
    public int joinedPlayers;
    public String currency;
    public String status;
    public String timeLeft;
    public int minLevel;
    public long startTime;
    public long endTime;
    public List<Integer> participantIds;
    public List<TaggedValue> entries;
    public LeaderBoardEntry myScore;
    public List<LeaderBoardEntry> topScores;
    public LeaderBoardUpdate leaderBoardUpdate;

    /**
     * Label, value and hint strings for one race entry; all start null.
     */
    public static class TaggedValue {
        public String label;
        public String value;
        public String hint;

        public TaggedValue() {}
    }
}
