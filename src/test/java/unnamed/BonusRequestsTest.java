/*
 * Checks each bonus request for a guest who is logged in before every test. A second collection or
 * claim of the same bonus is refused with 400 and leaves the balance unchanged. The balance helper
 * reads funMoney from a fresh user state. The expected totals add one award to the 50000 a new
 * guest starts with.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The bonus requests of a logged-in guest against the stand-in: each bonus pays once. */
public class BonusRequestsTest extends StandInClientTest {

    @Before
    public void setUp() throws Exception {
        guestLogin();
    }

    /**
     * Sends a user-state request and takes the next response as its reply, then unboxes the
     * funMoney Long into a long.
     */
    private long balance() throws InterruptedException {
        client.getUserState(callback, null);
        return ((UserStateResponse) next()).balance.funMoney;
    }

    @Test
    public void timedBonusIsCollectedOnceThenWaitsItsInterval() throws Exception {
        client.collectTimeBonus(callback, null);
        TimeBonusCollectResponse first = (TimeBonusCollectResponse) next();
        assertEquals(200, first.getStatusCode());
        assertEquals(Long.valueOf(500), first.awardedBonusAmount);
        client.collectTimeBonus(callback, null);
        // The interval has not passed, so a second collection right away is refused.
        assertEquals(400, next().getStatusCode());
        client.getTimeBonusValues(callback, null);
        TimeBonusValuesResponse values = (TimeBonusValuesResponse) next();
        assertEquals(200, values.getStatusCode());
        // The 50000 start plus the 500 awarded once gives 50500. The refused second collection
        // added nothing.
        assertEquals(50500, balance());
    }

    @Test
    public void dailyBonusPaysOncePerDay() throws Exception {
        client.collectDailyBonus(callback, null);
        assertEquals(200, next().getStatusCode());
        long after = balance();
        // Only the direction is checked, because this test does not fix the daily amount.
        assertTrue(after > 50000);
        client.collectDailyBonus(callback, null);
        assertEquals(400, next().getStatusCode());
        // The refused second collection leaves the balance exactly where the first one left it.
        assertEquals(after, balance());
    }

    @Test
    public void welcomeBonusIsListedThenClaimedOnce() throws Exception {
        client.getClaimableBonusValues(CampaignMessage.CampaignType.StartMoney, callback, null);
        BonusesResponse bonuses = (BonusesResponse) next();
        assertEquals(1, bonuses.bonuses.size());
        CampaignMessage welcome = bonuses.bonuses.get(0);
        assertEquals(CampaignMessage.CampaignType.StartMoney, welcome.type);

        client.claimBonus(welcome.sortOrder, callback, null);
        BalanceResponse claimed = (BalanceResponse) next();
        assertEquals(200, claimed.getStatusCode());
        // Claiming the welcome bonus raises 50000 to 60000, so it is worth 10000.
        assertEquals(60000, claimed.balance);

        // The same sortOrder names the bonus again for the repeat claim, which is refused.
        client.claimBonus(welcome.sortOrder, callback, null);
        assertEquals(400, next().getStatusCode());
        client.getClaimableBonusValues(null, callback, null);
        // After the claim, even the list queried with a null type comes back empty.
        assertTrue(((BonusesResponse) next()).bonuses.isEmpty());
    }

    @Test
    public void bonusCodeIsRedeemedOnce() throws Exception {
        client.getCrmBonuses("SPRING", callback, null);
        assertTrue(((AvailabilityResponse) next()).available);
        client.setCrmBonuses("SPRING", callback, null);
        BonusInfoResponse info = (BonusInfoResponse) next();
        assertEquals(200, info.getStatusCode());
        assertEquals(5000, info.value);
        client.getCrmBonuses("SPRING", callback, null);
        assertFalse(((AvailabilityResponse) next()).available);
        client.setCrmBonuses("SPRING", callback, null);
        assertEquals(400, next().getStatusCode());
        // 50000 plus the 5000 code value, counted once, gives 55000.
        assertEquals(55000, balance());
    }

    @Test
    public void xpLevelDetailsCarryTheNextLevel() throws Exception {
        client.getXpLevelDetails(callback, null);
        XpLevelDetailsResponse xp = (XpLevelDetailsResponse) next();
        assertEquals(200, xp.getStatusCode());
        assertEquals(Long.valueOf(2000), xp.levelUpBonus);
    }
}
