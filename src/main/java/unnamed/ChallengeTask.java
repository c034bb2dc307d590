/*
 * Plain mutable holder for one challenge task: its type, progress count against target, threshold
 * kind, reward and game ids. Nothing is parsed or checked here.
 */
package unnamed;

import java.util.List;

public class ChallengeTask {
    public int id;
    public int challengeId;
    public TaskType type;
    public int ordinal;
    public long target;
    public long count;
    public ThresholdType thresholdType;
    public ChallengeReward reward;
    public int nrgsId;
    public List<Integer> nrgsIds;
    public List<Integer> abTestingNrgsIds;
    public long minBet;
    public int minimumBetMultiplier;
    public String boosterPackageName;
    public int milestoneTypeScalingId;
}
