/*
 * Logs in as a guest, then loads a VideoAd through VideoAdTask twice. At first the allowance
 * counts 5, with 2000 time left and no limit. After five rewarded videos are stamped on the player
 * at the current time, the count is 0 and the limit is about one day in seconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;

import standin.server.NrgsApi;

/** The lobby's video allowance is read from the server's video bonuses into a VideoAd. */
public class VideoBonusesTest extends StandInClientTest {
    /**
     * Capacity one: each load takes its single answer out with poll before the next load starts.
     */
    private final BlockingQueue<Object> videoResults = new ArrayBlockingQueue<>(1);

    @Before
    public void setUp() throws Exception {
        guestLogin();
    }

    private VideoAd loadVideoAd() throws InterruptedException {
        new VideoAdTask(client).setSuccessHandler(videoResults::add).setErrorHandler((value, cause) -> videoResults.add(cause)).start();
        Object r = videoResults.poll(10, TimeUnit.SECONDS);
        assertNotNull("no answer", r);
        // An error puts its cause in the queue too, and this cast then throws instead of
        // returning.
        return (VideoAd) r;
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
        // 86 400 s is one day. The delta of 2 absorbs the seconds that pass between stamping the
        // videos and loading.
        assertEquals(86_400, used.getLimit(), 2);
    }
}
