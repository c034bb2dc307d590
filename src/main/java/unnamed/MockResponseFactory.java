/*
 * Returns fixed HTTP responses for the MobileCoreService cache targets. forEndpoint picks a
 * builder by target, and each builder wraps a hardcoded body in a new PendingCall with an empty
 * header table and status 200, so every call gets a fresh object and nothing is shared between
 * calls. Only the race builder reads the extra parameter: an Integer gives a single race object
 * and anything else gives an array. A target with no case gives null, and the caller has to handle
 * that. The bodies are mostly JSON text, but some are plain text and one is built from hashtables.
 */
package unnamed;

import java.util.Hashtable;

public class MockResponseFactory {
    /**
     * Returns a PendingCall for the target, or null. Because the switch is on an enum, a null
     * target throws a NullPointerException before any case is tried, so callers must pass a real
     * target.
     */
    public static PendingCall forEndpoint(MobileCoreService.CacheTarget target, Object parameter) {
        // Each case returns straight away, so control never falls through. A new case added
        // without a return would run on into the case below it.
        switch (target) {
            case APP_SETTINGS:
                return appSettings();
            case GAMES:
                return games();
            case PRODUCTS:
                return products();
            case TRANSLATIONS:
                return translations();
            case TRANSLATIONSV2:
                return translationsV2();
            case FEATURED_GAMES:
                return featuredGames();
            case RACES:
                // RACES is the only case that passes the parameter on; every other builder ignores
                // it.
                return raceResponse(parameter);
            case RACE_SCORE:
                return raceScore();
            case USER_NOTIFICATION:
                return userNotification();
            case USER_NOTIFICATIONS:
                return userNotifications();
            case USER_SCORE:
                return userScore();
            case BONUS_DEFAULTS:
                return bonusDefaults();
            case VIP_BENEFITS:
                return vipBenefits();
            case VIP_COINPACKS:
                return vipCoinPacks();
            case AT_PLAY_DATA:
                return atPlayData();
            case CONSENT_BONUS:
                return consentBonus();
            case LEADERBOARD_REWARDS:
                return leaderboardRewards();
            case GENERIC_REWARD:
                return genericReward();
            case GENERIC_REWARD_CLAIM:
                // The claim answer is the bare literal true rather than an object (see
                // claimResponse).
                return claimResponse();
        }
        // Reached only for a target with no case above, so a caller must check for null before it
        // reads the response.
        return null;
    }

    /**
     * The body is the JSON literal true on its own. A reader that expects an object, such as a
     * parseObject call, gets a parse failure rather than a flag.
     */
    private static PendingCall claimResponse() {
        return new PendingCall("true", new Hashtable<>(), 200);
    }

    /**
     * One reward object that fills in amounts for every reward kind at once: twists, free spins
     * for a single game id, VIP points, and a 60-minute booster at 50 percent.
     */
    private static PendingCall genericReward() {

        // RewardType is "twists" while the other amount fields are non-zero too, so a reader that
        // picks fields by RewardType uses TwistsAmount, and a reader that just reads each field
        // sees all of them.
        return new PendingCall("{\n" +
                "  \"UserId\": 12345,\n" +
                "  \"RewardTypeReferenceId\": 0,\n" +
                "  \"RewardType\": \"twists\",\n" +
                "  \"TwistsAmount\": 3000,\n" +
                "  \"FreespinsAmount\": 5,\n" +
                "  \"FreespinsGames\": [\n" +
                "    109\n" +
                "  ],\n" +
                "  \"VipPointsAmount\": 10,\n" +
                "  \"BoosterDurationMinutes\": 60,\n" +
                "  \"BoosterType\": \"xp\",\n" +
                "  \"BoosterPercentage\": 50,\n" +
                "  \"ExpirationDate\": \"2020-07-30T06:49:57.713Z\"\n" +
                "}", new Hashtable<>(), 200);

    }

    /**
     * Builds the at-play payload that GameClient asks the socket for. It is one object holding
     * four arrays: ChallengeTasksDetails, Challenges, ChallengeGamesDetails and Races.
     */
    private static PendingCall atPlayData() {

        // Task ids 1 to 4 in ChallengeTasksDetails match the taskDetails ids of challenge 1, and
        // only the Spin task has reward steps. Worked example: the Spin counter of 5123 in
        // ChallengeGamesDetails has passed the 900 and 5000 steps and is below 10000. Each race's
        // multiplier list sits under the key spelled raseRewardMultiplier, so a reader must use
        // that exact key. Ranks 4 to 10 share multiplier 12, and both races have a negative
        // timeToEnd.
        return new PendingCall("{\n" +
                "  \"UserId\": 115190412,\n" +
                "  \"ChallengeTasksDetails\": [\n" +
                "    {\n" +
                "      \"Id\": 1,\n" +
                "      \"Tasks\": [\n" +
                "        {\n" +
                "          \"id\": 1,\n" +
                "          \"counter\": 0\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 2,\n" +
                "          \"counter\": 0\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 3,\n" +
                "          \"counter\": 0\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 4,\n" +
                "          \"counter\": 0\n" +
                "        }\n" +
                "      ]\n" +
                "    }\n" +
                "  ],\n" +
                "  \"Challenges\": [\n" +
                "    {\n" +
                "      \"id\": 1,\n" +
                "      \"startDate\": \"2019-01-01T00:00:00\",\n" +
                "      \"endDate\": \"2020-01-01T00:00:00\",\n" +
                "      \"timeToEnd\": 28222170,\n" +
                "      \"gameIds\": [\n" +
                "        90,\n" +
                "        110,\n" +
                "        149\n" +
                "      ],\n" +
                "      \"taskDetails\": [\n" +
                "        {\n" +
                "          \"id\": 1,\n" +
                "          \"taskType\": \"Spin\",\n" +
                "          \"rewards\": [\n" +
                "            {\n" +
                "              \"counter\": 900,\n" +
                "              \"reward\": 90\n" +
                "            },\n" +
                "            {\n" +
                "              \"counter\": 5000,\n" +
                "              \"reward\": 123\n" +
                "            },\n" +
                "            {\n" +
                "              \"counter\": 10000,\n" +
                "              \"reward\": 100\n" +
                "            },\n" +
                "            {\n" +
                "              \"counter\": 10005,\n" +
                "              \"reward\": 1234\n" +
                "            }\n" +
                "          ]\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 2,\n" +
                "          \"taskType\": \"WinningSpin\",\n" +
                "          \"rewards\": []\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 3,\n" +
                "          \"taskType\": \"TotalStake\",\n" +
                "          \"rewards\": []\n" +
                "        },\n" +
                "        {\n" +
                "          \"id\": 4,\n" +
                "          \"taskType\": \"TotalWin\",\n" +
                "          \"rewards\": []\n" +
                "        }\n" +
                "      ]\n" +
                "    }\n" +
                "  ],\n" +
                "  \"ChallengeGamesDetails\": [\n" +
                "    {\n" +
                "      \"gameId\": 110,\n" +
                "      \"taskType\": \"Spin\",\n" +
                "      \"counter\": 5123,\n" +
                "      \"challengeId\": 1\n" +
                "    },\n" +
                "    {\n" +
                "      \"gameId\": 110,\n" +
                "      \"taskType\": \"WinningSpin\",\n" +
                "      \"counter\": 1506,\n" +
                "      \"challengeId\": 1\n" +
                "    },\n" +
                "    {\n" +
                "      \"gameId\": 110,\n" +
                "      \"taskType\": \"TotalStake\",\n" +
                "      \"counter\": 16252200,\n" +
                "      \"challengeId\": 1\n" +
                "    }\n" +
                "  ],\n" +
                "  \"Races\": [\n" +
                "    {\n" +
                "      \"id\": 525,\n" +
                "      \"startTime\": \"2019-02-07T23:30:00Z\",\n" +
                "      \"endTime\": \"2019-02-08T00:30:00Z\",\n" +
                "      \"timeToEnd\": -25229,\n" +
                "      \"allGamesIncluded\": false,\n" +
                "      \"raceType\": \"DAILY_RACE\",\n" +
                "      \"rewardFunMoney1\": null,\n" +
                "      \"rewardFunMoney2\": null,\n" +
                "      \"rewardFunMoney3\": null,\n" +
                "      \"games\": [\n" +
                "        100,\n" +
                "        103\n" +
                "      ],\n" +
                "      \"raseRewardMultiplier\": [\n" +
                "        {\n" +
                "          \"startRaceRank\": 1,\n" +
                "          \"endRaceRank\": 1,\n" +
                "          \"rewardFactorMultiplier\": 30\n" +
                "        },\n" +
                "        {\n" +
                "          \"startRaceRank\": 2,\n" +
                "          \"endRaceRank\": 2,\n" +
                "          \"rewardFactorMultiplier\": 25\n" +
                "        },\n" +
                "        {\n" +
                "          \"startRaceRank\": 3,\n" +
                "          \"endRaceRank\": 3,\n" +
                "          \"rewardFactorMultiplier\": 20\n" +
                "        },\n" +
                "        {\n" +
                "          \"startRaceRank\": 4,\n" +
                "          \"endRaceRank\": 10,\n" +
                "          \"rewardFactorMultiplier\": 12\n" +
                "        }\n" +
                "      ]\n" +
                "    },\n" +
                "    {\n" +
                "      \"id\": 522,\n" +
                "      \"startTime\": \"2019-02-07T21:30:00Z\",\n" +
                "      \"endTime\": \"2019-02-07T22:00:00Z\",\n" +
                "      \"timeToEnd\": -34229,\n" +
                "      \"allGamesIncluded\": false,\n" +
                "      \"raceType\": \"VIP_RACE\",\n" +
                "      \"rewardFunMoney1\": null,\n" +
                "      \"rewardFunMoney2\": null,\n" +
                "      \"rewardFunMoney3\": null,\n" +
                "      \"games\": [\n" +
                "        975\n" +
                "      ],\n" +
                "      \"raseRewardMultiplier\": [\n" +
                "        {\n" +
                "          \"startRaceRank\": 1,\n" +
                "          \"endRaceRank\": 1,\n" +
                "          \"rewardFactorMultiplier\": 30\n" +
                "        },\n" +
                "        {\n" +
                "          \"startRaceRank\": 2,\n" +
                "          \"endRaceRank\": 2,\n" +
                "          \"rewardFactorMultiplier\": 25\n" +
                "        },\n" +
                "        {\n" +
                "          \"startRaceRank\": 3,\n" +
                "          \"endRaceRank\": 3,\n" +
                "          \"rewardFactorMultiplier\": 20\n" +
                "        },\n" +
                "        {\n" +
                "          \"startRaceRank\": 4,\n" +
                "          \"endRaceRank\": 10,\n" +
                "          \"rewardFactorMultiplier\": 12\n" +
                "        }\n" +
                "      ]\n" +
                "    }\n" +
                "  ]\n" +
                "}", new Hashtable<>(), 200);
    }

    /**
     * The top level is a JSON array of Tier and VIPPoints pairs, so it must be read with
     * parseArray; parseObject returns null for it.
     */
    private static PendingCall vipCoinPacks() {
        // There are 24 tiers. The eight size names from xxs to xxxl come first, then the sN_k
        // entries, where every entry with the same N carries the same points: s1 is 20, s2 is 75,
        // s3 is 250 and s4 is 1750, whatever the suffix.
        return new PendingCall("[\n" +
                "  {\n" +
                "    \"Tier\": \"xxs\",\n" +
                "    \"VIPPoints\": 5\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"xs\",\n" +
                "    \"VIPPoints\": 10\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s\",\n" +
                "    \"VIPPoints\": 40\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"m\",\n" +
                "    \"VIPPoints\": 100\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"l\",\n" +
                "    \"VIPPoints\": 250\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"xl\",\n" +
                "    \"VIPPoints\": 750\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"xxl\",\n" +
                "    \"VIPPoints\": 1600\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"xxxl\",\n" +
                "    \"VIPPoints\": 4000\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s1_0\",\n" +
                "    \"VIPPoints\": 20\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s2_0\",\n" +
                "    \"VIPPoints\": 75\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s3_0\",\n" +
                "    \"VIPPoints\": 250\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s4_0\",\n" +
                "    \"VIPPoints\": 1750\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s1_1\",\n" +
                "    \"VIPPoints\": 20\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s1_2\",\n" +
                "    \"VIPPoints\": 20\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s1_3\",\n" +
                "    \"VIPPoints\": 20\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s2_1\",\n" +
                "    \"VIPPoints\": 75\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s2_2\",\n" +
                "    \"VIPPoints\": 75\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s2_3\",\n" +
                "    \"VIPPoints\": 75\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s3_1\",\n" +
                "    \"VIPPoints\": 250\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s3_2\",\n" +
                "    \"VIPPoints\": 250\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s3_3\",\n" +
                "    \"VIPPoints\": 250\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s4_1\",\n" +
                "    \"VIPPoints\": 1750\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s4_2\",\n" +
                "    \"VIPPoints\": 1750\n" +
                "  },\n" +
                "  {\n" +
                "    \"Tier\": \"s4_3\",\n" +
                "    \"VIPPoints\": 1750\n" +
                "  }\n" +
                "]", new Hashtable<>(), 200);
    }

    /**
     * A JSON array of eight VIP levels. Each level gives its points threshold and its bonus
     * percentages, intervals and video bonus limits.
     */
    private static PendingCall vipBenefits() {
        // The levels are not sorted by MinPoints (24000 comes first, then 1), so finding the level
        // for a points total means scanning or sorting the whole list. Worked example: 700 points
        // meets MinPoints 0, 1, 159 and 600, and the highest of these, 600, gives Gold. The level
        // at 0 means any non-negative total matches at least one level.
        return new PendingCall("[\n" +
                "  {\n" +
                "    \"MinPoints\": 24000,\n" +
                "    \"Name\": \"Black\",\n" +
                "    \"TimeBonusPercentage\": 50,\n" +
                "    \"BonusIntervalMinutes\": 5,\n" +
                "    \"DailyBonusPercentage\": 70,\n" +
                "    \"PromotionExtra\": 50,\n" +
                "    \"VideoBonusInterval\": 60,\n" +
                "    \"VideoBonusMultiplier\": 6,\n" +
                "    \"VideoBonusMaximumViews\": 10\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 1,\n" +
                "    \"Name\": \"Bronze\",\n" +
                "    \"TimeBonusPercentage\": 10,\n" +
                "    \"BonusIntervalMinutes\": 15,\n" +
                "    \"DailyBonusPercentage\": 10,\n" +
                "    \"PromotionExtra\": 10,\n" +
                "    \"VideoBonusInterval\": 3,\n" +
                "    \"VideoBonusMultiplier\": 3,\n" +
                "    \"VideoBonusMaximumViews\": 6\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 10000,\n" +
                "    \"Name\": \"Diamond\",\n" +
                "    \"TimeBonusPercentage\": 40,\n" +
                "    \"BonusIntervalMinutes\": 6,\n" +
                "    \"DailyBonusPercentage\": 60,\n" +
                "    \"PromotionExtra\": 40,\n" +
                "    \"VideoBonusInterval\": 60,\n" +
                "    \"VideoBonusMultiplier\": 5,\n" +
                "    \"VideoBonusMaximumViews\": 8\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 600,\n" +
                "    \"Name\": \"Gold\",\n" +
                "    \"TimeBonusPercentage\": 30,\n" +
                "    \"BonusIntervalMinutes\": 9,\n" +
                "    \"DailyBonusPercentage\": 30,\n" +
                "    \"PromotionExtra\": 20,\n" +
                "    \"VideoBonusInterval\": 60,\n" +
                "    \"VideoBonusMultiplier\": 4,\n" +
                "    \"VideoBonusMaximumViews\": 7\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 1600,\n" +
                "    \"Name\": \"Platinum\",\n" +
                "    \"TimeBonusPercentage\": 30,\n" +
                "    \"BonusIntervalMinutes\": 8,\n" +
                "    \"DailyBonusPercentage\": 40,\n" +
                "    \"PromotionExtra\": 20,\n" +
                "    \"VideoBonusInterval\": 60,\n" +
                "    \"VideoBonusMultiplier\": 4,\n" +
                "    \"VideoBonusMaximumViews\": 7\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 4000,\n" +
                "    \"Name\": \"Ruby\",\n" +
                "    \"TimeBonusPercentage\": 40,\n" +
                "    \"BonusIntervalMinutes\": 7,\n" +
                "    \"DailyBonusPercentage\": 50,\n" +
                "    \"PromotionExtra\": 30,\n" +
                "    \"VideoBonusInterval\": 60,\n" +
                "    \"VideoBonusMultiplier\": 5,\n" +
                "    \"VideoBonusMaximumViews\": 8\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 159,\n" +
                "    \"Name\": \"Silver\",\n" +
                "    \"TimeBonusPercentage\": 20,\n" +
                "    \"BonusIntervalMinutes\": 10,\n" +
                "    \"DailyBonusPercentage\": 20,\n" +
                "    \"PromotionExtra\": 10,\n" +
                "    \"VideoBonusInterval\": 60,\n" +
                "    \"VideoBonusMultiplier\": 3,\n" +
                "    \"VideoBonusMaximumViews\": 6\n" +
                "  },\n" +
                "  {\n" +
                "    \"MinPoints\": 0,\n" +
                "    \"Name\": \"None\",\n" +
                "    \"TimeBonusPercentage\": 0,\n" +
                "    \"BonusIntervalMinutes\": 0,\n" +
                "    \"DailyBonusPercentage\": 0,\n" +
                "    \"PromotionExtra\": 0,\n" +
                "    \"VideoBonusInterval\": 2,\n" +
                "    \"VideoBonusMultiplier\": 2,\n" +
                "    \"VideoBonusMaximumViews\": 5\n" +
                "  }\n" +
                "]", new Hashtable<>(), 200);
    }

    /**
     * A leaderboard reward object with four packages: twist bonus, booster, free spins and VIP
     * points.
     */
    private static PendingCall leaderboardRewards() {
        // Every field holds the generic value "string" or 0, except the twist bonus, which has
        // Amount 87 and its own RewardType and RewardPackage strings. This lets a check tell the
        // twist bonus apart from the other three packages. The text is indented with tabs, which
        // JSON parsers accept as whitespace.
        return new PendingCall("{\n" +
                "\t\"LeaderBoardId\": 0,\n" +
                "\t\"LeaderBoardType\": \"string\",\n" +
                "\t\"ScoringSystem\": \"string\",\n" +
                "\t\"PlayerId\": 0,\n" +
                "\t\"Rank\": 0,\n" +
                "\t\"TwistBonus\": {\n" +
                "\t\t\"RewardType\": \"rewardTypeString\",\n" +
                "\t\t\"Amount\": 87,\n" +
                "\t\t\"RewardPackage\": \"rewardPackageString\"\n" +
                "\t},\n" +
                "\t\"BoosterPackage\": {\n" +
                "\t\t\"RewardType\": \"string\",\n" +
                "\t\t\"Amount\": 0,\n" +
                "\t\t\"RewardPackage\": \"string\"\n" +
                "\t},\n" +
                "\t\"FreeSpins\": {\n" +
                "\t\t\"RewardType\": \"string\",\n" +
                "\t\t\"Amount\": 0,\n" +
                "\t\t\"RewardPackage\": \"string\"\n" +
                "\t},\n" +
                "\t\"VipPoints\": {\n" +
                "\t\t\"RewardType\": \"string\",\n" +
                "\t\t\"Amount\": 0,\n" +
                "\t\t\"RewardPackage\": \"string\"\n" +
                "\t}\n" +
                "}", new Hashtable<>(), 200);
    }

    /**
     * A single Amount field of 1000 for the consent bonus.
     */
    private static PendingCall consentBonus() {

        return new PendingCall("{\"Amount\":1000}", new Hashtable<>(), 200);
    }

    /**
     * A Data array of Key and Value pairs with one entry. The value is the string "1", not a
     * number, so readers have to convert it themselves.
     */
    private static PendingCall bonusDefaults() {
        return new PendingCall("{\n" +
                "  \"Data\": [\n" +
                "    {\n" +
                "      \"Key\": \"tbs-im\",\n" +
                "      \"Value\": \"1\"\n" +
                "    }\n" +
                "  ]\n" +
                "}", new Hashtable<>(), 200);
    }

    /**
     * Two game entries, each with an id, line count, status, flags and an ordinal position.
     */
    private static PendingCall games() {
        // The pieces are joined without newlines, and the names contain a non-ASCII trademark
        // sign, so the body must keep its character encoding intact. Game id 110 here is also
        // among the challenge gameIds and ChallengeGamesDetails in atPlayData, so lookups between
        // the two responses find a match.
        return new PendingCall("[" +
                "  {" +
                "  \"GameName\":\"Book of Ra™ Deluxe\"," +
                "  \"NRGSID\":110," +
                " \"IsHTMLFive\":true," +
                " \"MaxLines\":10," +
                " \"GameStatus\":\"AVAILABLE\"," +
                " \"New\":false," +
                " \"Top\":true," +
                " \"Jackpot\":false," +
                " \"GameOrdinal\":1" +
                " }," +
                " {" +
                " \"GameName\":\"Book of Ra™\"," +
                " \"NRGSID\":174," +
                " \"IsHTMLFive\":true," +
                " \"MaxLines\":9," +
                " \"GameStatus\":\"AVAILABLE\"," +
                " \"New\":false," +
                " \"Top\":true," +
                " \"Jackpot\":false," +
                " \"GameOrdinal\":2" +
                " }]", new Hashtable<>(), 200);
    }

    /**
     * Unlike the other bodies, this one is built from hashtables and turned into text by
     * JsonCodec.toJson.
     */
    private static PendingCall appSettings() {
        // fromPairs takes alternating keys and values. Each list holds one setting whose Type is
        // null; "settings" has value "1" and "conditionalSettings" has value "2".
        return new PendingCall(JsonCodec.toJson(HashtableUtils.fromPairs(
                "settings", new Object[]{
                        HashtableUtils.fromPairs("Name", "test_setting", "Value", "1", "Type", null)
                },
                "conditionalSettings", new Object[]{
                        HashtableUtils.fromPairs("Name", "integration_test_setting", "Value", "2", "Type", null)
                }
        )), new Hashtable<>(), 200);
    }

    /**
     * Seven products with ids 1 to 7. The ids do not follow pack size; for example, xxl is id 1
     * and xxs is id 2.
     */
    private static PendingCall products() {
        // Credits rise with size: xxs 5000, xs 14000, s 37500, m 80000, xl 500000, xxl 1000000 and
        // xxxl 2500000. Three products carry a Badge string and four have null, and IsCoinPack is
        // false for every one. Every product Name is also a Tier in vipCoinPacks, so a lookup by
        // name finds VIP points for each product.
        return new PendingCall("[{\n" +
                "\t\"ID\": 1,\n" +
                "\t\"NRGSIdentifier\": \"CoinPackIdentifier.xxl\",\n" +
                "\t\"Name\": \"xxl\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 1000000,\n" +
                "\t\"Badge\": null,\n" +
                "\t\"IsCoinPack\": false\n" +
                "}, {\n" +
                "\t\"ID\": 2,\n" +
                "\t\"NRGSIdentifier\": \"CoinPackIdentifier.xxs\",\n" +
                "\t\"Name\": \"xxs\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 5000,\n" +
                "\t\"Badge\": \"starterPackage\",\n" +
                "\t\"IsCoinPack\": false\n" +
                "}, {\n" +
                "\t\"ID\": 3,\n" +
                "\t\"NRGSIdentifier\": \"com.ixledor.gta.twistpack.xs\",\n" +
                "\t\"Name\": \"xs\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 14000,\n" +
                "\t\"Badge\": null,\n" +
                "\t\"IsCoinPack\": false\n" +
                "}, {\n" +
                "\t\"ID\": 4,\n" +
                "\t\"NRGSIdentifier\": \"com.ixledor.gta.twistpack.s\",\n" +
                "\t\"Name\": \"s\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 37500,\n" +
                "\t\"Badge\": null,\n" +
                "\t\"IsCoinPack\": false\n" +
                "}, {\n" +
                "\t\"ID\": 5,\n" +
                "\t\"NRGSIdentifier\": \"com.ixledor.gta.twistpack.xl\",\n" +
                "\t\"Name\": \"xl\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 500000,\n" +
                "\t\"Badge\": null,\n" +
                "\t\"IsCoinPack\": false\n" +
                "}, {\n" +
                "\t\"ID\": 6,\n" +
                "\t\"NRGSIdentifier\": \"com.ixledor.gta.twistpack.m\",\n" +
                "\t\"Name\": \"m\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 80000,\n" +
                "\t\"Badge\": \"mostPopular\",\n" +
                "\t\"IsCoinPack\": false\n" +
                "}, {\n" +
                "\t\"ID\": 7,\n" +
                "\t\"NRGSIdentifier\": \"com.ixledor.gta.twistpack.xxxl\",\n" +
                "\t\"Name\": \"xxxl\",\n" +
                "\t\"PlatForm\": \"android\",\n" +
                "\t\"Credits\": 2500000,\n" +
                "\t\"Badge\": \"bestValue\",\n" +
                "\t\"IsCoinPack\": false\n" +
                "}]", new Hashtable<>(), 200);
    }

    /**
     * The body is plain text, not JSON, so a JSON parse of it fails.
     */
    private static PendingCall translations() {
        return new PendingCall("mocked translation blabla", new Hashtable<>(), 200);
    }

    /**
     * This is also plain text rather than JSON, in the same way as translations.
     */
    private static PendingCall translationsV2() {
        return new PendingCall("mocked translationsV2 blabla", new Hashtable<>(), 200);
    }

    /**
     * One featured game with id 0 and zero percentages.
     */
    private static PendingCall featuredGames() {
        // StartAt and EndAt hold the literal word "string", so any date parsing on these fields
        // fails, and readers have to cope with that.
        return new PendingCall("[\n" +
                "  {\n" +
                "    \"GameId\": 0,\n" +
                "    \"StartAt\": \"string\",\n" +
                "    \"EndAt\": \"string\",\n" +
                "    \"XpPercentage\": 0,\n" +
                "    \"MaxBetPercentage\": 0\n" +
                "  }\n" +
                "]", new Hashtable<>(), 200);
    }

    /**
     * The parameter chooses the shape: a single race for an id lookup, or a list otherwise.
     */
    private static PendingCall raceResponse(Object parameter) {
        String response;
        // Only an Integer takes the single-object branch. A null, a Long or a String parameter
        // falls through to the array.
        if (parameter instanceof Integer) {
            // Race 3 with rewards 3, 2 and 1 for the first three places and null free-spin fields.
            // Its times use a month/day/year clock format with AM/PM, not the ISO form used in
            // atPlayData.
            response = "{\n" +
                    "  \"id\": 3,\n" +
                    "  \"startTime\": \"1/1/2018 12:00:00 PM\",\n" +
                    "  \"endTime\": \"1/1/2019 12:00:00 PM\",\n" +
                    "  \"allGamesIncluded\": false,\n" +
                    "  \"raceType\": \"STANDARD_RACE\",\n" +
                    "  \"rewardFunMoney1\": 3,\n" +
                    "  \"rewardFunMoney2\": 2,\n" +
                    "  \"rewardFunMoney3\": 1,\n" +
                    "  \"rewardFreespins1\": null,\n" +
                    "  \"rewardFreespins2\": null,\n" +
                    "  \"rewardFreespins3\": null,\n" +
                    "  \"rewardFreespinsGameId1\": null,\n" +
                    "  \"rewardFreespinsGameId2\": null,\n" +
                    "  \"rewardFreespinsGameId3\": null,\n" +
                    "  \"games\": [\n" +
                    "    111,\n" +
                    "    131,\n" +
                    "    149,\n" +
                    "    1225\n" +
                    "  ]\n" +
                    "}";
        } else {
            // The same race 3, wrapped in a one-element array, so both branches describe identical
            // data.
            response = "[\n" +
                    "  {\n" +
                    "    \"id\": 3,\n" +
                    "    \"startTime\": \"1/1/2018 12:00:00 PM\",\n" +
                    "    \"endTime\": \"1/1/2019 12:00:00 PM\",\n" +
                    "    \"allGamesIncluded\": false,\n" +
                    "    \"raceType\": \"STANDARD_RACE\",\n" +
                    "    \"rewardFunMoney1\": 3,\n" +
                    "    \"rewardFunMoney2\": 2,\n" +
                    "    \"rewardFunMoney3\": 1,\n" +
                    "    \"rewardFreespins1\": null,\n" +
                    "    \"rewardFreespins2\": null,\n" +
                    "    \"rewardFreespins3\": null,\n" +
                    "    \"rewardFreespinsGameId1\": null,\n" +
                    "    \"rewardFreespinsGameId2\": null,\n" +
                    "    \"rewardFreespinsGameId3\": null,\n" +
                    "    \"games\": [\n" +
                    "      111,\n" +
                    "      131,\n" +
                    "      149,\n" +
                    "      1225\n" +
                    "    ]\n" +
                    "  }\n" +
                    "]";
        }
        // Both shapes get the same empty headers and status 200.
        return new PendingCall(response, new Hashtable<>(), 200);
    }

    /**
     * A JSON array of nine username and score pairs, sorted by score from 3000 down to 1. Readers
     * can take the array order as the ranking.
     */
    private static PendingCall raceScore() {
        // Some usernames are masked with asterisks, and one has a hash suffix, so display code has
        // to handle names of that form.
        return new PendingCall("[\n" +
                "  {\n" +
                "    \"username\": \"aaa a.\",\n" +
                "    \"score\": 3000\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"Tomas K.\",\n" +
                "    \"score\": 1364\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"Raj Update S.\",\n" +
                "    \"score\": 786\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"Sheldon C.\",\n" +
                "    \"score\": 337\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"Leonard H.\",\n" +
                "    \"score\": 90\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"poigdp s.\",\n" +
                "    \"score\": 40\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"Penny\",\n" +
                "    \"score\": 20\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"d***st9\",\n" +
                "    \"score\": 4\n" +
                "  },\n" +
                "  {\n" +
                "    \"username\": \"G***t#E21EE4D\",\n" +
                "    \"score\": 1\n" +
                "  }\n" +
                "]", new Hashtable<>(), 200);
    }

    /**
     * An object whose Notification field holds a nested object with the race id, rank, amount and
     * user id.
     */
    private static PendingCall userNotification() {
        // Here the notification is a real JSON object, while userNotifications holds its
        // notifications as strings, so the two shapes need different readers.
        return new PendingCall("{\n" +
                "  \"UserId\": 3,\n" +
                "  \"Notification\": {\n" +
                "  \"raceId\": 18,\n" +
                "    \"rank\": 3,\n" +
                "    \"amount\": 15000,\n" +
                "    \"userId\": 3" +
                "  }\n" +
                "}", new Hashtable<>(), 200);
    }

    /**
     * The Notifications array holds JSON text strings, not objects, so each item needs a second
     * parse after the outer one.
     */
    private static PendingCall userNotifications() {
        // The escaped quotes make each item a string literal. Both items carry amount 1500000
        // (against 15000 in userNotification) for races 18 and 20.
        return new PendingCall("{\n" +
                "  \"UserId\": 3,\n" +
                "  \"Notifications\": [\n" +
                "    \"{\\\"raceId\\\":18,\\\"rank\\\":3,\\\"amount\\\":1500000,\\\"userId\\\":3}\",\n" +
                "    \"{\\\"raceId\\\":20,\\\"rank\\\":4,\\\"amount\\\":1500000,\\\"userId\\\":3}\"\n" +
                "  ]\n" +
                "}", new Hashtable<>(), 200);
    }

    /**
     * A score record for user 1 in race 3.
     */
    private static PendingCall userScore() {
        // Rank, score and the neighbour ids and scores are all 0, and the names are "N/A", which
        // is the shape for a user who has no place in the race yet.
        return new PendingCall("{\n" +
                "  \"userId\": 1,\n" +
                "  \"raceId\": 3,\n" +
                "  \"score\": 0,\n" +
                "  \"userName\": \"N/A\",\n" +
                "  \"rank\": 0,\n" +
                "  \"userIdBefore\": 0,\n" +
                "  \"userIdAfter\": 0,\n" +
                "  \"userScoreBefore\": 0,\n" +
                "  \"userScoreAfter\": 0,\n" +
                "  \"userNameBefore\": \"N/A\",\n" +
                "  \"userNameAfter\": \"N/A\"\n" +
                "}", new Hashtable<>(), 200);
    }
}
