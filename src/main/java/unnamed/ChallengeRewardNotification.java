/*
 * Parses a challenge reward push: milestone position and total, amount, task id and type, and a
 * nested reward table handed to RewardInfo.parse. Numbers and flags fall back to 0 or false when
 * keys are missing, and without a payload every field keeps its default.
 */
package unnamed;

import java.util.Hashtable;

public class ChallengeRewardNotification extends GenericMessage {
    public int challengeId;
    public int taskMilestoneIndex;
    public int taskMilestonesTotal;
    public long amount;
    public boolean finalMilestone;
    public int taskId;
    public TaskType taskType;
    public RewardInfo reward;

    public ChallengeRewardNotification(Hashtable t) {
        super(t);
        if (payload != null) {
            challengeId = payload.getInt("challengeId", 0);
            taskMilestoneIndex = payload.getInt("taskMilestoneIndex", 0);
            taskMilestonesTotal = payload.getInt("taskMilestonesTotal", 0);
            amount = payload.getLong("amount", 0L);
            finalMilestone = payload.getBoolean("finalMilestone", false);
            taskId = payload.getInt("taskId", 0);

            String typeRaw = payload.getString("taskType", (String) null);

            if (typeRaw != null) {
                // Matching ignores case, so "winspin" gives WinSpin; an unknown name or a missing
                // key leaves taskType null.
                taskType = TaskType.fromString(typeRaw);
            }

            Hashtable chTable = payload.getHashtable("reward", (Hashtable) null);

            // reward stays null when the payload has no reward table.
            if (chTable != null) { reward = RewardInfo.parse(new ConfigReader(chTable)); }
        }
    }

    public String toString() {
        // Prints null for a missing taskType or reward.
        return "ChallengeRewardNotificationMessage{taskMilestoneIndex=" + taskMilestoneIndex + ", taskMilestonesTotal=" + taskMilestonesTotal + ", finalMilestone=" + finalMilestone + ", challengeId=" + challengeId + ", taskId=" + taskId + ", amount=" + amount + ", taskType=" + taskType + ", reward=" + reward + '}';
    }
}
