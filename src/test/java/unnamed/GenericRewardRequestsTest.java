package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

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

/** A challenge or race reward from the mobile core: described, claimed, then already claimed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GenericRewardRequestsTest {
    private StandInServer server;
    private MobileCoreService cms;
    private final BlockingQueue<ResponseStatus> results = new ArrayBlockingQueue<>(10);

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        cms = new MobileCoreService(server.baseUrl() + "/cdn", server.baseUrl() + "/direct", "en", "android",
                new AndroidUrlRequester(false, 5000, true, null));
        cms.setParser(new ClassInfo(3, new Vector<>(Arrays.asList(10, 503))));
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

    @Test
    public void rewardIsDescribedThenClaimedOnce() throws Exception {
        cms.getGenericReward(42, 3, 7, results::add, null);
        ConfigResponse reward = (ConfigResponse) next();
        assertEquals(200, reward.getStatusCode());
        assertEquals(42, reward.config.userId);
        assertEquals(7L, reward.config.rewardId);
        assertEquals("ChallengeMilestone", reward.config.rewardType);

        cms.claimGenericReward(7, 42, results::add, null);
        assertEquals(ClaimResult.SUCCESS, ((ClaimResponse) next()).result);
        cms.claimGenericReward(7, 42, results::add, null);
        assertEquals(ClaimResult.ALREADY_CLAIMED, ((ClaimResponse) next()).result);
    }
}
