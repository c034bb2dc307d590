/*
 * Groups rank rewards under a numeric group id.
 */
package unnamed;

import java.util.List;

public class RewardGroup {
    public int groupId;
    public List<RaceReward> rewards;
}
