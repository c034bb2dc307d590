package unnamed;

import java.util.List;

/**
 * One challenge task; type, thresholdType and reward are references and may be null.
 */
public class ChallengeTask {
    public int taskId;
    public int index;
    public TaskType type;
    public int target;
    public long startTime;
    public long endTime;
    public ThresholdType thresholdType;
    public ChallengeReward reward;
    public int priority;
    public List<Integer> requiredIds;
    public List<Integer> unlockIds;
    public long amount;
    public int multiplier;
    public String label;
    public int sortOrder;
}
