/*
 * Builds a leaderboard race from a RaceDetails record: its type, scoring event, time window, game
 * ids, ranking rows, a three-slot podium and reward settings. Nested types turn LeaderBoardEntry
 * rows into RankEntry objects and tagged values into Reward key/value pairs. ENTRY_CONVERTER feeds
 * those rows through CollectionUtils.map. Time checks compare startTime and endTime with the
 * system clock in milliseconds, and the lookups find rewards by key, games by id and a player's
 * entry with a podium fallback.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Race {

    public final int raceId;
    public final RaceType raceType;
    public final String name;
    public final EventType eventType;
    public final long startTime;
    /**
     * endTime, gameIds, rankEntries and podium are not final and can be replaced after
     * construction; endTime and gameIds also take part in equals and hashCode.
     */
    public long endTime;
    public final Double score;
    public final int priority;
    public final RankTier status;
    public final String description;
    public final long prizePool;
    public final long prizeTotal;
    public List<Integer> gameIds;
    public final int rank;
    public List<RankEntry> rankEntries;
    public Podium podium;
    public final List<Reward> rewards;

    public static enum RaceType {
        Flash,
        Daily,
        Weekly,
        Special;

        /**
         * Null yields null and any casing of "timed" yields Flash, such as "TIMED". Other text
         * must match a constant name exactly, because valueOf is case-sensitive and throws
         * IllegalArgumentException otherwise: "Daily" works but "daily" throws.
         */
        public static RaceType fromString(String value) {
            if(value != null) {
                if (value.toLowerCase(Locale.ROOT).equals("timed")) {
                    return Flash;
                } else {
                    return RaceType.valueOf(value);
                }
            }
            return null;
        }
    }

    public static enum EventType {
        TotalWin,
        NrOfSpins,
        BigWin,
        BigWinner,
        WinStreak,
        WinXStreak
    }

    /**
     * One player's row; neither constructor sets displayNickname, isSelf or highlighted, so they
     * start as null and false.
     */
    public static class RankEntry {

        public final int entryId;
        public final int playerId;
        public final String nickname;
        public String displayNickname;
        public boolean isSelf;
        public final long points;
        public final int rank;
        public final int level;
        public final int wins;
        public final int losses;
        public final int streak;
        public final int bestStreak;
        public final String country;
        public final int joinedAt;
        public final long updatedAt;
        public final String avatarUrl;
        public final long lastActive;
        public boolean highlighted;

        @Override
        public String toString() {
            // Prints displayNickname when set and falls back to nickname otherwise.
            return "RankEntryPlayerInfo{" +
                    "playerId=" + playerId +
                    ", rank=" + rank +
                    ", displayNickname='" + (displayNickname == null ?  nickname : displayNickname) + '\'' +
                    '}';
        }

        /**
         * Each value comes from the LeaderBoardEntry member assigned here, not from a member with
         * a matching name: level comes from spinCounter and country from boosterPackage.
         */
        public RankEntry(LeaderBoardEntry rankEntryData) {
            this.entryId = rankEntryData.leaderBoardId;
            this.playerId = rankEntryData.playerId;
            this.nickname = rankEntryData.maskedNickname;
            this.points = rankEntryData.score;
            this.rank = rankEntryData.rank;
            this.level = rankEntryData.spinCounter;
            this.wins = rankEntryData.winStreakCounter;
            this.losses = rankEntryData.winningsBuffer;
            this.streak = rankEntryData.vipPoints;
            this.bestStreak = rankEntryData.twistRewardMultiplier;
            this.country = rankEntryData.boosterPackage;
            this.joinedAt = rankEntryData.freeSpins;
            this.updatedAt = rankEntryData.boosterDurationMinutes;
            this.avatarUrl = rankEntryData.boosterTypeName;
            this.lastActive = rankEntryData.boosterPercentage;
        }

        /**
         * Copies only the final fields, so the copy's displayNickname, isSelf and highlighted are
         * back at null and false until set again.
         */
        public RankEntry(RankEntry entry) {
            this.entryId = entry.entryId;
            this.playerId = entry.playerId;
            this.nickname = entry.nickname;
            this.points = entry.points;
            this.rank = entry.rank;
            this.level = entry.level;
            this.wins = entry.wins;
            this.losses = entry.losses;
            this.streak = entry.streak;
            this.bestStreak = entry.bestStreak;
            this.country = entry.country;
            this.joinedAt = entry.joinedAt;
            this.updatedAt = entry.updatedAt;
            this.avatarUrl = entry.avatarUrl;
            this.lastActive = entry.lastActive;
        }
    }

    public static class Reward{

        public static final String NOS_WIN = "NOS_Win";
        public static final String NOS_SPIN = "NOS_Spin";

        public static final String WS_1 = "WS_1";
        public static final String WS_2 = "WS_2";
        public static final String WS_3 = "WS_3";
        public static final String WS_4 = "WS_4";
        public static final String WS_5_PLUS = "WS_5_Plus";

        public static final String WS_FGU_1 = "WS_FGU_1";
        public static final String WS_FGU_2 = "WS_FGU_2";
        public static final String WS_FGU_3 = "WS_FGU_3";
        public static final String WS_FGU_4 = "WS_FGU_4";
        public static final String WS_FGU_5_PLUS = "WS_FGU_5_Plus";

        public static final String WBR_1_9 = "WBR_1_9";
        public static final String WBR_10_19 = "WBR_10_19";
        public static final String WBR_20_49 = "WBR_20_49";
        public static final String WBR_50_99 = "WBR_50_99";
        public static final String WBR_100_PLUS = "WBR_100_Plus";
        public static final String WBR_0_1= "WBR_0_1";
        public static final String MAX_SPINS = "MaxSpins";
        public static final String WIN_PER_SCORE_RATIO = "WinPerScoreRatio";


        public final String key;
        public final String value;

        /**
         * Copies name into key and value into value; the tagged value must be non-null, which the
         * Race constructor checks before each call.
         */
        public Reward(RaceDetails.TaggedValue reward) {
            this.key = reward.name;
            this.value = reward.value;
        }
    }

    /**
     * Function's first type argument is the result and the second is the input, as apply's
     * signature shows; each call builds a fresh RankEntry from one LeaderBoardEntry.
     */
    static final Function<RankEntry, LeaderBoardEntry> ENTRY_CONVERTER = new Function<RankEntry, LeaderBoardEntry>() {
        @Override
        public RankEntry apply(LeaderBoardEntry from) {
            return new RankEntry(from);
        }
    };

    public enum BoosterType {

        TimeBonus("Time_booster_Twists"),
        Xp("XP_booster_Twists");

        private final String key;

        BoosterType(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }
    }


    public static class Podium {
        public int podiumId;
        public RankEntry first;
        public RankEntry second;
        public RankEntry third;

        public Podium() {}

        /**
         * Slots do not follow rank order: first holds the player's own score, second the player
         * ahead and third the player behind. Any missing source leaves its slot null.
         */
        public Podium(LeaderBoardUpdate leaderBoardUpdate) {
            podiumId = leaderBoardUpdate.leaderBoardId;
            if (leaderBoardUpdate.myScore != null) {
                first = new RankEntry(leaderBoardUpdate.myScore);
            }
            if (leaderBoardUpdate.playerAhead != null) {
                second = new RankEntry(leaderBoardUpdate.playerAhead);
            }
            if (leaderBoardUpdate.playerBehind != null) {
                third = new RankEntry(leaderBoardUpdate.playerBehind);
            }
        }

        /**
         * Only the player's own score is known here, so second and third stay null and podiumId
         * stays 0.
         */
        public Podium(LeaderBoardEntry myScore) {
            first = new RankEntry(myScore);
        }
    }

    public Race(RaceDetails raceData, long startTime, long endTime) {
        this.raceId = raceData.raceId;

        // Fields take values from RaceDetails members as assigned here, not by matching names.
        this.raceType = RaceType.fromString(raceData.leaderBoardTypeCode);
        this.name = raceData.name;
        // EventType.valueOf needs an exact constant name and throws IllegalArgumentException on
        // unknown text; only a null code takes the fallback.
        if (raceData.scoringSystemCode != null){
            this.eventType = EventType.valueOf(raceData.scoringSystemCode);
        }else{
            // no event type given, fall back to BigWin
            this.eventType = EventType.BigWin;
        }
        this.startTime = startTime;
        this.endTime = endTime;
        this.score = raceData.minimumBetMultiplier;
        this.priority = raceData.minimumLevel;
        this.status = RankTier.fromName(raceData.minimumVipStatus);
        this.description = raceData.contentSet;

        this.prizePool = raceData.timeToEnd;
        this.prizeTotal = raceData.timeToStart;
        this.gameIds = raceData.nrgsIds;
        this.rank = raceData.winnersCount;

        setRankEntries(raceData.topScores);

        if (raceData.leaderBoardUpdate != null){
            this.podium = new Podium(raceData.leaderBoardUpdate);
        }

        // The podium built from the update takes precedence: myScore builds a one-slot podium only
        // when leaderBoardUpdate was null.
        if (raceData.myScore != null && this.podium == null){
            this.podium = new Podium(raceData.myScore);
        }

        // rewards is never null after this constructor. A null settings list gives an empty list
        // and null tagged values are skipped, so three settings with one null yield two rewards.
        this.rewards = new ArrayList<Reward>();
        if (raceData.scoringSystemSettings != null) {
            for(RaceDetails.TaggedValue reward : raceData.scoringSystemSettings) {
                if (reward != null) {
                    rewards.add(new Reward(reward));
                }
            }
        }
    }

    public void setRankEntries(List<LeaderBoardEntry> entries){
        rankEntries = CollectionUtils.map(entries, ENTRY_CONVERTER);
    }

    /**
     * Shallow copy: gameIds, rankEntries, podium and rewards are the same objects as in raceCopy,
     * so changes to their contents show in both races, while endTime can later differ.
     */
    public Race(Race raceCopy) {
        this.raceId = raceCopy.raceId;
        this.raceType = raceCopy.raceType;
        this.name = raceCopy.name;
        this.eventType = raceCopy.eventType;
        this.startTime = raceCopy.startTime;
        this.endTime = raceCopy.endTime;
        this.score = raceCopy.score;
        this.priority = raceCopy.priority;
        this.status = raceCopy.status;
        this.description = raceCopy.description;
        this.prizePool = raceCopy.prizePool;
        this.prizeTotal = raceCopy.prizeTotal;
        this.gameIds = raceCopy.gameIds;
        this.rank = raceCopy.rank;
        this.rankEntries = raceCopy.rankEntries;
        this.podium = raceCopy.podium;
        this.rewards = raceCopy.rewards;
    }

    @Override
    public String toString() {
        return "Race{" +
                "id=" + raceId +
                ", raceType=" + raceType +
                ", name='" + name + '\'' +
                ", eventType=" + eventType +
                '}';
    }

    /**
     * Uses instanceof, so a subclass instance can equal a Race. prizePool, prizeTotal, rank,
     * rankEntries, podium and rewards are not compared, so races that differ only there are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Race)) return false;

        Race race = (Race) o;

        if (raceId != race.raceId) return false;
        if (startTime != race.startTime) return false;
        if (endTime != race.endTime) return false;
        if (priority != race.priority) return false;
        if (raceType != race.raceType) return false;
        if (name != null ? !name.equals(race.name) : race.name != null) return false;
        if (eventType != race.eventType) return false;
        if (score != null ? !score.equals(race.score) : race.score != null) return false;
        if (status != race.status) return false;
        if (description != null ? !description.equals(race.description) : race.description != null) return false;

        return gameIds != null ? gameIds.equals(race.gameIds) : race.gameIds == null;

    }

    @Override
    public int hashCode() {
        // Hashes the fields that equals compares. eventType needs no null check because the main
        // constructor always sets it, either from valueOf or from the BigWin fallback, and the
        // copy constructor takes it from such a race.
        int result = raceId;
        result = 31 * result + (raceType != null ? raceType.hashCode() : 0);
        // Folds each 64-bit time into 32 bits by XOR-ing its high and low halves, the same mix
        // Long.hashCode uses.
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + eventType.hashCode();
        result = 31 * result + (score != null ? score.hashCode() : 0);
        result = 31 * result + priority;
        result = 31 * result + (status != null ? status.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (gameIds != null ? gameIds.hashCode() : 0);
        return result;
    }

    public boolean hasNotStarted() {
        return startTime > System.currentTimeMillis();
    }

    /** Callers' name for {@link #hasNotStarted}. */
    public boolean isUpcoming() {
        return hasNotStarted();
    }

    /**
     * Both ends are inclusive: with startTime 1000 and endTime 2000, a clock of 1000 or 2000 gives
     * true. At 2001 hasEnded turns true, and hasNotStarted is true only below 1000.
     */
    public boolean isActive() {
        long now = System.currentTimeMillis();
        return startTime <= now && endTime >= now;
    }

    public boolean hasEnded() {
        return endTime < System.currentTimeMillis();
    }

    /**
     * Keys match ignoring case and the first match in list order wins, so "ws_1" finds a reward
     * keyed "WS_1"; a null key or no match gives null.
     */
    public Reward findReward(final String rewardKey) {
        if(rewards != null) {
            if(rewardKey != null) {
                for(Reward reward : rewards) {
                    if(rewardKey.equalsIgnoreCase(reward.key)) {
                        return reward;
                    }
                }
            }
        }
        return null;
    }

    public boolean containsGame(final GameInfo game) {
        // Looks up the value getDefaultValue returns in gameIds; a null list or a null game gives
        // false.
        return gameIds != null && game != null && gameIds.contains(game.getDefaultValue()) ;
    }

    /** Callers' name for {@link #containsGame}. */
    public boolean includesGame(final GameInfo game) {
        return containsGame(game);
    }

    /**
     * Compares playerId as text with String.valueOf of each entry's int id and skips null entries,
     * so "42" matches id 42 but " 42" does not; a null playerId matches nothing.
     */
    public RankEntry findRankEntry(final String playerId) {
        RankEntry entry;

        // if has ranking, try to use list
        entry = Streams.fromCollection(rankEntries).filter(new Condition<RankEntry>() {
            @Override
            public boolean test(RankEntry rankEntry) {
                return rankEntry != null
                        && String.valueOf(rankEntry.playerId).equals(playerId);
            }
        }).firstOrNull();

        // if not, use entry in podium first place
        if ((entry == null) && podium != null) {
            // This fallback returns the podium's first slot without checking its playerId, and
            // gives null when there is no podium.
            entry = podium.first;
        }

        return entry;
    }
}
