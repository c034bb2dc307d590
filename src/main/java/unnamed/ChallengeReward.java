package unnamed;

/**
 * Reward attached to a task; rewardType is a free string, not an enum.
 */
public class ChallengeReward {
    public long amount;
    public int freeSpins;
    public String rewardType;
    public long bonusAmount;
    public int multiplier;
    public int vipPoints;
}
