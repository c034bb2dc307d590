/*
 * Pairs a rank with the reward amount for that rank.
 */
package unnamed;

public class RaceReward {
    public int rank;
    public long amount;
}
