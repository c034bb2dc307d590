package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.rennonex.app.core.network.AndroidUrlRequester;

import java.util.Arrays;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.server.StandInServer;

/** The bonus requests of a logged-in guest against the stand-in: each bonus pays once. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BonusRequestsTest {
    private StandInServer server;
    private NrgsClient client;
    private final BlockingQueue<ResponseStatus> results = new ArrayBlockingQueue<>(10);
    private final ResultListener2 callback = results::add;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        client = new NrgsClient(new DisplayContent() {
            public String getTitle() { return "alias-1"; }
            public String getBody() { return "Pixel-1080x1920;3"; }
            public String getImageUrl() { return "app7"; }
            public String getButtonText() { return "en"; }
        }, new AndroidUrlRequester(false, 5000, true, null));
        for (ApiCategory c : ApiCategory.values()) client.setBaseUrl(c, server.baseUrl() + "/nrgs");
        client.setDefaultResolver(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
        client.setListener(new LoginFlow(client) {
            @Override
            protected LoginType getLoginType() {
                return LoginType.ANONYMOUS_LOGIN;
            }
        });
        client.anonymousRegister("AT", null, callback, null);
        assertEquals(200, next().getStatusCode());
        client.anonymousLogin(null, callback, null);
        assertEquals(200, next().getStatusCode());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ResponseStatus next() throws InterruptedException {
        ResponseStatus r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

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
        assertEquals(400, next().getStatusCode());
        client.getTimeBonusValues(callback, null);
        TimeBonusValuesResponse values = (TimeBonusValuesResponse) next();
        assertEquals(200, values.getStatusCode());
        assertEquals(50500, balance());
    }

    @Test
    public void dailyBonusPaysOncePerDay() throws Exception {
        client.collectDailyBonus(callback, null);
        assertEquals(200, next().getStatusCode());
        long after = balance();
        assertTrue(after > 50000);
        client.collectDailyBonus(callback, null);
        assertEquals(400, next().getStatusCode());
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
        assertEquals(60000, claimed.balance);

        client.claimBonus(welcome.sortOrder, callback, null);
        assertEquals(400, next().getStatusCode());
        client.getClaimableBonusValues(null, callback, null);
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
