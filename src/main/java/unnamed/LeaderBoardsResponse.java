/*
 * Parses a successful leaderboard response into a list of RaceDetails, one for each table in the
 * body's "__content__" array. The constructor runs the loop, and parseLeaderBoard fills each race
 * from its table: nested scoring settings, the player's own score, the top ranks and an
 * ahead/behind snapshot. All reads go through one shared cursor, because the getters read
 * whichever table was last passed to initValues. Each nested read therefore moves the cursor, and
 * the race table must be restored before its own keys are read again. parseScore builds a
 * LeaderBoardEntry from this response while the cursor is on a score table.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class LeaderBoardsResponse extends ApiResponse {

    private static final String ID = "id";
    private static final String LEADERBOARD_TYPE_CODE = "LeaderBoardTypeCode";
    private static final String NAME = "Name";
    private static final String REWARD_SET_CODE = "RewardSetCode";
    private static final String SCORING_SYSTEM_CODE = "ScoringSystemCode";
    private static final String START_TIME = "StartTime";
    private static final String CHANNEL = "Channel";
    private static final String DESCRIPTION = "Description";
    private static final String VALUE = "Value";
    private static final String MINIMUM_BET_MULTIPLIER = "MinimumBetMultiplier";
    private static final String MINIMUM_BET = "MinimumBet";
    private static final String MINIMUM_LEVEL = "MinimumLevel";
    private static final String MINIMUM_VIP_STATUS = "MinimumVipStatus";
    private static final String TEXT_KEY_TEMPLATE = "TextKeyTemplate";
    private static final String CONTENT_SET = "ContentSet";
    private static final String WINNERS_COUNT = "WinnersCount";
    private static final String END_TIME = "EndTime";
    private static final String TIME_TO_START = "TimeToStart";
    private static final String TIME_TO_END = "TimeToEnd";
    private static final String NRGS_IDS = "NrgsIds";
    private static final String PLAYER_SCORE = "PlayerScore";
    /**
     * These keys are public, unlike those above. LEADERBOARD_ID, MY_SCORE, PLAYER_AHEAD and
     * PLAYER_BEHIND are read here from the AheadBehind table.
     */
    public static final String LEADERBOARD_ID = "LeaderBoardID";
    public static final String MY_SCORE = "MyScore";
    public static final String PLAYER_AHEAD = "PlayerAhead";
    public static final String PLAYER_BEHIND = "PlayerBehind";
    public static final String AHEAD_BEHIND = "AheadBehind";
    private static final String SCORING_SYSTEM_SETTINGS = "ScoringSystemSettings";

    public static final String PLAYER_ID = "PlayerId";
    public static final String VIP_POINTS = "VipPoints";
    public static final String SPIN_COUNTER = "SpinCounter";
    public static final String FREESPINS = "FreeSpins";
    public static final String TOTAL_TWISTS = "TotalTwists";
    public static final String TWIST_REWARD_MULTIPLIER = "TwistRewardMultiplier";
    public static final String WINNINGS_BUFFER = "WinningsBuffer";
    public static final String WIN_STREAK_COUNTER = "WinStreakCounter";
    public static final String BOOSTER_PERCENTAGE = "BoosterPercentage";
    public static final String BOOSTER_PACKAGE = "BoosterPackage";
    public static final String BOOSTER_TYPE = "BoosterType";
    public static final String BOOSTER_DURATION_MINUTES = "BoosterDurationMinutes";
    public static final String RANK = "Rank";
    public static final String SCORE = "Score";
    public static final String UPCOMMING_TOP_THREE = "UpcomingTopThree";
    public static final String MASKED_NICKNAME = "MaskedNickname";


    public static final ResponseFactory<Hashtable> LEADERBOARD_FACTORY = new ResponseFactory<Hashtable>() {
        @Override
        public ResponseStatus create(Hashtable data, Hashtable headers, int status) {
            return new LeaderBoardsResponse(data, headers, status);
        }
    };

    /**
     * Never null once constructed. It stays empty when the status failed or the body has no
     * "__content__" key.
     */
    public Vector<RaceDetails> leaderboards;

    private LeaderBoardsResponse(Hashtable jsonData, Hashtable headers, int status) {
        super(jsonData, headers, status);
        initValues(jsonData);
        leaderboards = new Vector<RaceDetails>();
        // The case-insensitive missing check runs before getVector, so a body without the array
        // produces an empty list instead of reaching the loop.
        if (this.status.isSuccess() && !isMissingIgnoreCase("__content__")) {
            Vector arr = getVector("__content__");
            for (Object entry:arr) {
                if (entry instanceof Hashtable) {
                    Hashtable table = (Hashtable) entry;
                    RaceDetails race = parseLeaderBoard(table);
                    if(this.status.isSuccess() && race!=null){
                        leaderboards.add(race);
                    }
                }
            }
        }
    }

    private RaceDetails parseLeaderBoard(Hashtable hash) {
        // The cursor may still sit on the previous race's nested tables, so it is reset to this
        // race first.
        initValues(hash);

        RaceDetails lb = new RaceDetails();

        // ID is read with no default, unlike the optional fields below, which fall back to null or
        // 0.
        lb.raceId = getInt2(ID);
        lb.leaderBoardTypeCode = (getString2(LEADERBOARD_TYPE_CODE, (String) null));
        lb.name = (getString2(NAME, (String) null));
        lb.rewardSetCode = (getString2(REWARD_SET_CODE, (String) null));
        lb.scoringSystemCode = (getString2(SCORING_SYSTEM_CODE, (String) null));
        lb.startTime = (getString2(START_TIME, (String) null));
        lb.endTime = getString2(END_TIME, (String) null);
        String audience = getString2(CHANNEL, null);
        // Channel is optional, and the channel field is left untouched when it is absent.
        if (audience != null) {
            lb.channel = Audience.fromName(audience);
        }
        // This multiplier is read as a double; minimumBet and minimumLevel are read as ints. Each
        // defaults to 0.
        lb.minimumBetMultiplier = getDouble(MINIMUM_BET_MULTIPLIER, 0);
        lb.minimumBet = getInt(MINIMUM_BET, 0);
        lb.minimumLevel = getInt(MINIMUM_LEVEL, 0);
        lb.minimumVipStatus = getString2(MINIMUM_VIP_STATUS, (String) null);
        lb.textKeyTemplate = (getString2(TEXT_KEY_TEMPLATE, (String) null));
        lb.contentSet = (getString2(CONTENT_SET, (String) null));
        lb.winnersCount = getInt(WINNERS_COUNT, 0);
        lb.timeToEnd = getLong(TIME_TO_END, 0);
        lb.timeToStart = getLong(TIME_TO_START, 0);
        // nrgsIds is never null. Entries that are not numbers are skipped, and each value
        // is cut to int.
        lb.nrgsIds = new Vector<Integer>();
        Vector arr = getVector2(NRGS_IDS, (Vector) null);
        if (arr != null) {
            for (Object id:arr) {
                if (id instanceof Number) {
                    lb.nrgsIds.add(((Number) id).intValue());
                }
            }
        }

        Vector settings = getVector2(SCORING_SYSTEM_SETTINGS, (Vector) null);
        // scoringSystemSettings is never null. Settings items that are not tables are skipped.
        lb.scoringSystemSettings = new ArrayList<RaceDetails.TaggedValue>();
        if (settings != null) {
            for (Object setting:settings) {
                if (setting instanceof Hashtable) {
                    initValues((Hashtable) setting);
                    RaceDetails.TaggedValue prize = new RaceDetails.TaggedValue();
                    prize.description = (getString2(DESCRIPTION, (String) null));
                    prize.name = (getString2(NAME, (String) null));
                    prize.value =(getString2(VALUE, (String) null));
                    lb.scoringSystemSettings.add(prize);
                }
            }
        }

        // The settings loop moved the cursor to the last settings table, so it goes back to the
        // race table before PlayerScore is looked up.
        initValues(hash);

        //set my score, if applicable
        Hashtable myScoreTable = getHashtable(PLAYER_SCORE, (Hashtable) null);
        if (myScoreTable != null) {
            initValues(myScoreTable);
            lb.myScore = parseScore();
            initValues(hash);
        }

        Vector topRanks = getVector2("TopRanks", (Vector) null);
        // topScores is never null. Ranks that are not tables are skipped, and the rest keep the
        // server's order.
        lb.topScores = new ArrayList<LeaderBoardEntry>();
        if (topRanks != null) {
            for (Object rank: topRanks) {
                if (rank instanceof Hashtable) {
                    initValues((Hashtable) rank);
                    LeaderBoardEntry entry = parseScore();
                    lb.topScores.add(entry);
                }
            }
        }

        // Restores the race table after the TopRanks loop so that AheadBehind is found at the top
        // level.
        initValues(hash);

        // leaderBoardUpdate is created only when AheadBehind is present.
        Hashtable aheadBehindHashTable = getHashtable(AHEAD_BEHIND, (Hashtable) null);
        if (aheadBehindHashTable != null) {
            LeaderBoardUpdate lu = new LeaderBoardUpdate();
            lb.leaderBoardUpdate = lu;
            initValues(aheadBehindHashTable);
            lu.leaderBoardId = getInt2(LEADERBOARD_ID, 0);
            // All three nested tables are fetched while the cursor is still on AheadBehind,
            // because each parse below moves the cursor to its own table.
            Hashtable myTable = getHashtable(MY_SCORE, (Hashtable) null);
            Hashtable aheadTable = getHashtable(PLAYER_AHEAD, (Hashtable) null);
            Hashtable behindTable = getHashtable(PLAYER_BEHIND, (Hashtable) null);
            if (myTable != null) {
                initValues(myTable);
                lu.myScore = parseScore();
            }
            if (aheadTable != null) {
                initValues(aheadTable);
                lu.playerAhead = parseScore();
            }
            if (behindTable != null) {
                initValues(behindTable);
                lu.playerBehind = parseScore();
            }
        }
        return lb;
    }

    /**
     * The entry is built from this response object, so every caller first aims the cursor at a
     * score table with initValues.
     */
    private LeaderBoardEntry parseScore(){
        return new LeaderBoardEntry(this);
    }
}
