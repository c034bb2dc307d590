/*
 * Asks the mobile core for a reward's description, then claims it twice: the first claim succeeds
 * and the second reports ALREADY_CLAIMED.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** A challenge or race reward from the mobile core: described, claimed, then already claimed. */
public class GenericRewardRequestsTest extends StandInClientTest {
    @Test
    public void rewardIsDescribedThenClaimedOnce() throws Exception {
        // The reply echoes 42 as userId and 7 as rewardId, so the first argument is the user and
        // the third is the reward.
        cms.getGenericReward(42, 3, 7, results::add, null);
        ConfigResponse reward = (ConfigResponse) next();
        assertEquals(200, reward.getStatusCode());
        assertEquals(42, reward.config.userId);
        assertEquals(7L, reward.config.rewardId);
        assertEquals("ChallengeMilestone", reward.config.rewardType);

        // Here the order is reversed, with reward 7 first and user 42 second.
        cms.claimGenericReward(7, 42, results::add, null);
        assertEquals(ClaimResult.SUCCESS, ((ClaimResponse) next()).result);
        cms.claimGenericReward(7, 42, results::add, null);
        assertEquals(ClaimResult.ALREADY_CLAIMED, ((ClaimResponse) next()).result);
    }
}
