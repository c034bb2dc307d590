/*
 * Loads active challenges, converts server definitions into Challenge objects and answers
 * questions about them: tier lookup, remaining time, expiry, and whether a challenge counts as
 * claimable. isChallengeClaimable also replaces the challenge's supported game list with the
 * filtered one, so calling it changes the challenge it checks.
 */
package unnamed;

import unnamed.Challenge.ChallengeGoalType;
import unnamed.Challenge.Milestone;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ChallengeUtils {

    /**
     * Requests only the ChallengesV2 endpoint, filtered to active challenges, for the given verId.
     */
    public static void loadChallenges(GameClient serverApi, String verId, AppCheats cheats) {
        serverApi.load(Collections.singletonList(ChallengeEndpoint.ChallengesV2), verId, 0, Collections.singletonList(ChallengeStatus.active), null,
                resolveChallengeUrl(verId, cheats));
    }

    private static String resolveChallengeUrl(String verId, AppCheats cheats) {
        return null;
    }

    public static List<Challenge> toChallengeList(ChallengeListResponse response) {
        // Start and end dates are parsed from ISO text; how a bad string is handled is left to
        // DateUtils.
        return CollectionUtils.map(response.challenges, new Function<Challenge, ChallengeDefinition>() {
            @Override
            public Challenge apply(ChallengeDefinition challengeDefinition) {
                Date validFrom = DateUtils.parseIsoDateTime(challengeDefinition.startDate);
                Date validTo = DateUtils.parseIsoDateTime(challengeDefinition.endDate);
                return new Challenge(challengeDefinition, validFrom, validTo);
            }
        });
    }

    /**
     * Matches on level and returns the first hit; a null challenge or an unknown id gives null.
     */
    public static Milestone findTierById(Challenge currentChallenge, int tierId) {
        if (currentChallenge != null) {
            for (Milestone milestone : currentChallenge.milestones) {
                if (milestone.level == tierId) {
                    return milestone;
                }
            }
        }
        return null;
    }

    /**
     * Matches on order rather than level, so index and id are different keys.
     */
    public static Milestone findTierByIndex(Challenge currentChallenge, int index) {
        for (Milestone milestone : currentChallenge.milestones) {
            if (milestone.order == index) {
                return milestone;
            }
        }
        return null;
    }

    /**
     * Goes negative once endTime has passed; isChallengeExpired also treats exactly zero as
     * expired.
     */
    public static long getRemainingTime(Challenge challenge) {
        return challenge.endTime - System.currentTimeMillis();
    }

    public static boolean isChallengeExpired(Challenge challenge) {
        return getRemainingTime(challenge) <= 0;
    }

    public static void showChallengesUnavailableDialog(StringLookup stringLookup) {
        MessageBoxService.builder()
                .setTitle(stringLookup.lookupInContext("loc_challenges_title").toUpperCase())
                .setMessage(stringLookup.lookupInContext("loc_challenges_not_available"))
                .addButton(stringLookup.lookupInContext("loc_ok"), -1)
                .show();
    }

    /**
     * Needs a type and a start time that is positive and before the end. Example: with 3 supported
     * ids of which the filter keeps 2, the list is replaced by those 2 and the result is false,
     * since every id must survive and at least one must exist. Each milestone must then be
     * non-null, have game ids and a known kind.
     */
    public static boolean isChallengeClaimable(Challenge challenge, final GameListModel gameListModel) {
        boolean claimable = challenge != null && challenge.type != null &&
                challenge.startTime > 0 && challenge.startTime < challenge.endTime;

        if (claimable) {
            int games = challenge.allSupportedGameIds.size();
            challenge.allSupportedGameIds = GameListUseCases.filterSupportedGames(challenge.allSupportedGameIds, gameListModel);
            claimable = games > 0 && games == challenge.allSupportedGameIds.size();
        }
        return claimable && CollectionUtils.allMatch(challenge.milestones, new Function<Boolean, Milestone>() {
            @Override
            public Boolean apply(Milestone milestone) {
                return milestone != null && !milestone.gameIds.isEmpty() && !ChallengeGoalType.Unknown.equals(milestone.kind);
            }
        });
    }

}
