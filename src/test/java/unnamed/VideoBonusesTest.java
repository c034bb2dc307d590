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

import standin.server.NrgsApi;
import standin.server.StandInServer;

/** The lobby's video allowance is read from the server's video bonuses into a VideoAd. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoBonusesTest {
    private StandInServer server;
    private NrgsClient client;
    private final BlockingQueue<Object> results = new ArrayBlockingQueue<>(10);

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
        client.anonymousRegister("AT", null, results::add, null);
        assertEquals(200, ((ResponseStatus) next()).getStatusCode());
        client.anonymousLogin(null, results::add, null);
        assertEquals(200, ((ResponseStatus) next()).getStatusCode());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object next() throws InterruptedException {
        Object r = results.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        return r;
    }

    private VideoAd loadVideoAd() throws InterruptedException {
        new VideoAdTask(client).setSuccessHandler(results::add).setErrorHandler((value, cause) -> results.add(cause)).start();
        return (VideoAd) next();
    }

    @Test
    public void allowanceCountsTheDaysRewardedVideos() throws Exception {
        VideoAd fresh = loadVideoAd();
        assertEquals(5, fresh.getCount());
        assertEquals(2000, fresh.getTimeLeft());
        assertEquals(0, fresh.getLimit());

        NrgsApi.Player player = server.nrgs.players.values().iterator().next();
        for (int i = 0; i < 5; i++) {
            player.videosRewarded.add(System.currentTimeMillis());
        }
        VideoAd used = loadVideoAd();
        assertEquals(0, used.getCount());
        assertEquals(86_400, used.getLimit(), 2);
    }
}
