/*
 * Drives a rewarded placement through the public Rewarded API after starting FairBidSdk with an
 * app id on a set-up activity. The listener records each callback as a short "name id" string, and
 * awaitEvents lets main-looper work run until enough of them have arrived. The test then checks
 * the exact order of callbacks, first for a request and then for a show.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Looper;

import com.fyber.fairbid.ads.ImpressionData;
import com.fyber.fairbid.ads.Rewarded;
import com.fyber.fairbid.ads.rewarded.RewardedListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A rewarded placement is requested and shown through FairBidSdk, Waterfall, an adapter and MediationWaterfallCallback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RewardedVideoMediationTest {
    /**
     * A CopyOnWriteArrayList lets callbacks be added from other threads while the test thread
     * reads the list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final RewardedListener listener = new RewardedListener() {
        public void onShow(String id, ImpressionData data) { events.add("show " + id); }
        public void onShowFailure(String id, ImpressionData data) { events.add("showFailure " + id); }
        public void onClick(String id) { events.add("click " + id); }
        public void onHide(String id) { events.add("hide " + id); }
        public void onCompletion(String id, boolean rewarded) { events.add("completion " + id + " " + rewarded); }
        public void onRequestStart(String id) { events.add("requestStart " + id); }
        public void onAvailable(String id) { events.add("available " + id); }
        public void onUnavailable(String id) { events.add("unavailable " + id); }
    };

    /**
     * Polls up to 500 times, 10 ms apart (about 5 s), idling the main looper each round so posted
     * callbacks run. It returns without failing; the assertion after it reports any shortfall.
     */
    private void awaitEvents(int count) throws InterruptedException {
        for (int i = 0; i < 500 && events.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void requestedPlacementFillsAndItsShowRewards() throws Exception {
        // Install-time permissions the manifest declares, as a device grants them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FairBidSdk.start("1234").startSdk(activity);
        // The listener is set before the request, so requestStart is not missed.
        Rewarded.setRewardedListener(listener);

        Rewarded.request("42");
        awaitEvents(2);
        assertEquals(List.of("requestStart 42", "available 42"), events);

        Rewarded.show("42", activity);
        // Five events in all: the two from the request, then show, completion with rewarded true,
        // and hide.
        awaitEvents(5);
        // After the hide the SDK requests the placement again (auto-request), so more may follow.
        assertEquals(List.of("requestStart 42", "available 42", "show 42", "completion 42 true", "hide 42"), events.subList(0, 5));
    }
}
