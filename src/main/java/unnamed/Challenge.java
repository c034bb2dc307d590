/*
 * Builds a challenge from a definition plus start and end dates: each task becomes a Milestone,
 * the game ids of all tasks are gathered without duplicates, and the milestones are sorted by
 * their order value. The first milestone in task order whose progress is below its target becomes
 * the current one. Equality and hash codes compare every field, nested milestones included. Two
 * enums map definition values onto the goal kind and the challenge type.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class Challenge {

    public final int challengeId;
    public final long startTime;
    public final long endTime;
    public List<Milestone> milestones = new ArrayList<>();
    public List<Integer> allSupportedGameIds = new ArrayList<>();
    public final ChallengeType type;
    public final String contentSet;
    public Milestone currentMilestone;

    public final static String V2_HEADER_IMG_PREFIX = "challenges-header-image-app-";

    public Challenge(ChallengeDefinition challengeDefinition,
                     Date startTime, Date endTime) {

        this.challengeId = challengeDefinition.id;
        // A null date becomes 0, so a null end date gives endTime 0, and with ChallengesModel's
        // start-inclusive, end-exclusive check such a challenge is never active.
        this.startTime = startTime != null ? startTime.getTime() : 0;
        this.endTime = endTime != null ? endTime.getTime() : 0;
        this.type = ChallengeType.fromDbfType(challengeDefinition.challengeType);
        this.contentSet = challengeDefinition.contentSet;

        // LinkedHashSet drops repeated ids but keeps first-seen order; tasks with ids [3,5] then
        // [5,7] give [3,5,7].
        Set<Integer> launchableGames = new LinkedHashSet<Integer>();
        Milestone milestone;

        for(ChallengeTask task : challengeDefinition.milestones) {
            // A task without ids contributes an empty list, so Milestone never receives null.
            List<Integer> requiredIds = task.nrgsIds != null ? task.nrgsIds :
                new ArrayList<Integer>();

            // Arguments map by position: task ordinal to order, task id to level, task count to
            // progress and task minBet to deadline.
            milestone = new Milestone(task.ordinal, task.id, task.count,
                task.target, task.reward, ChallengeGoalType.fromDbqGoal(task.type), requiredIds,
                task.minBet);
            milestones.add(milestone);
            // This runs before sorting, so the current milestone is the first unfinished one in
            // the definition's task order, not necessarily the one with the lowest order value; it
            // stays null when there are no milestones or every one has reached its target.
            if (currentMilestone == null
                && milestone.progress < milestone.target) {
                currentMilestone = milestone;
            }

            launchableGames.addAll(requiredIds);
        }

        allSupportedGameIds.addAll(launchableGames);
        // Collections.sort is stable, so milestones with equal order keep their task order.
        Collections.sort(milestones, new Comparator<Milestone>() {
            @Override
            public int compare(Milestone milestone, Milestone milestone2) {
                return Integer.compare(milestone.order, milestone2.order);
            }
        });
    }

    @Override
    public String toString() {
        return "Challenge{"
            + "id="
            + challengeId
            + ", startTimeMilliSecsUTC="
            + startTime
            + ", endTimeMilliSecsUTC="
            + endTime
            + ", milestones="
            + milestones
            + ", allSupportedGameIds="
            + allSupportedGameIds
            + ", type="
            + type
            + ", contentSet='"
            + contentSet
            + '\''
            + '}';
    }

    /**
     * Holds one task's goal, reward and game ids; only progress can be reassigned after
     * construction.
     */
    public static class Milestone {

        public final int level;

        public final int order;
        public long progress;
        public final long target;
        public final ChallengeReward reward;
        public final ChallengeGoalType kind;
        /**
         * Filled with a copy of the ids passed in, so later changes to the caller's list do not
         * reach it.
         */
        public final List<Integer> gameIds = new ArrayList<>();
        public final long deadline;

        Milestone(int order, int level, long progress, long target, ChallengeReward reward,
                  ChallengeGoalType kind, List<Integer> gameIds, long deadline) {

            this.order = order;
            this.level = level;
            this.progress = progress;
            this.target = target;
            this.reward = reward;
            this.kind = kind;
            this.gameIds.addAll(gameIds);
            this.deadline = deadline;
        }

        /**
         * If you modify this method, modify hashCode() as well!
         */
        @Override
        public boolean equals(Object o) {
            // Progress takes part here and in hashCode, so a milestone's hash changes whenever its
            // progress is updated; both methods use the same eight fields.
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Milestone milestone = (Milestone) o;

            if (order != milestone.order) {
                return false;
            }
            if (level != milestone.level) {
                return false;
            }
            if (target != milestone.target) {
                return false;
            }
            if (deadline != milestone.deadline) {
                return false;
            }
            if (progress != milestone.progress) {
                return false;
            }
            if (reward != null ? !reward.equals(milestone.reward)
                : milestone.reward != null) {
                return false;
            }
            if (kind != milestone.kind) {
                return false;
            }
            return gameIds.equals(milestone.gameIds);
        }

        @Override
        public int hashCode() {
            // Each long is folded into an int by XORing its upper and lower 32 bits, the same way
            // Long.hashCode does.
            int result = order;
            result = 31 * result + level;
            result = 31 * result + (int) (target ^ (target >>> 32));
            result = 31 * result + (reward != null ? reward.hashCode() : 0);
            result = 31 * result + (kind != null ? kind.hashCode() : 0);
            result = 31 * result + gameIds.hashCode();
            result = 31 * result + (int) (deadline ^ (deadline >>> 32));
            result = 31 * result + (int) (progress ^ (progress >>> 32));
            return result;
        }
    }

    /**
     * Two challenges are equal only when id, times, milestone lists, game ids, type, content set
     * and current milestone all match; milestone lists are compared element by element in sorted
     * order.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Challenge challenge = (Challenge) o;

        if (challengeId != challenge.challengeId) {
            return false;
        }
        if (startTime != challenge.startTime) {
            return false;
        }
        if (endTime != challenge.endTime) {
            return false;
        }
        if (milestones != null ? !milestones.equals(challenge.milestones)
            : challenge.milestones != null) {
            return false;
        }
        if (allSupportedGameIds != null ? !allSupportedGameIds
            .equals(challenge.allSupportedGameIds)
            : challenge.allSupportedGameIds != null) {
            return false;
        }
        if (type != challenge.type) {
            return false;
        }
        if (contentSet != null ? !contentSet.equals(challenge.contentSet)
            : challenge.contentSet != null) {
            return false;
        }
        return currentMilestone != null ? currentMilestone
            .equals(challenge.currentMilestone) : challenge.currentMilestone == null;
    }

    @Override
    public int hashCode() {
        int result = challengeId;
        result = 31 * result + (int) (startTime ^ (startTime >>> 32));
        result = 31 * result + (int) (endTime ^ (endTime >>> 32));
        result = 31 * result + (milestones != null ? milestones.hashCode() : 0);
        result = 31 * result + (allSupportedGameIds != null ? allSupportedGameIds
            .hashCode() : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        result = 31 * result + (contentSet != null ? contentSet.hashCode() : 0);
        result = 31 * result + (currentMilestone != null ? currentMilestone.hashCode() : 0);
        return result;
    }

    public enum ChallengeGoalType {

        SpinXTimes,
        StakeXTwists,
        WinXTwists,
        WinXTimes,
        Unknown;

        /**
         * Null, and any task type other than the four handled ones, maps to Unknown.
         */
        public static ChallengeGoalType fromDbqGoal(TaskType taskType) {

            if (taskType != null) {
                switch (taskType) {
                    case Spin:
                        return SpinXTimes;
                    case TotalStake:
                        return StakeXTwists;
                    case TotalWin:
                        return WinXTwists;
                    case WinSpin:
                        return WinXTimes;
                }
            }

            return Unknown;
        }

    }

    public enum ChallengeType {
        TypeA,
        TypeB;

        /**
         * Returns null for a null input or any value other than A and B, so a Challenge's type may
         * be null.
         */
        public static ChallengeType fromDbfType(SortDirection order) {

            if (order != null) {
                switch (order) {
                    case A:
                        return TypeA;
                    case B:
                        return TypeB;
                }
            }

            return null;
        }

    }

}
