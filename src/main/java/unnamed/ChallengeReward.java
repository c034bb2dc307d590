package unnamed;

/**
 * Reward attached to a task; boosterType is a free string, not an enum.
 */
public class ChallengeReward {
    public long twists;
    public int boosterPercentage;
    public String boosterType;
    public long boosterDurationMinutes;
    public int vipPoints;
    public int freeSpins;
}
