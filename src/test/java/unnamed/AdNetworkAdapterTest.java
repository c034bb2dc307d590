/*
 * Tests network adapters under Robolectric: each test starts the SDK, fetches an ad through one
 * adapter taken from the adapter pool, and checks the result. For rewarded ads, the test also
 * shows the ad and expects both the reward future and the close future of the returned AdDisplay
 * to settle TRUE. Some tests idle the main looper between steps, so that tasks posted to it run
 * before a future is awaited.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.unity3d.ads.UnityAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.TimeUnit;

/** A network adapter of the tree fetches a rewarded ad from its network and turns what the shown ad reports into a reward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdNetworkAdapterTest {
    /**
     * Grants the network permissions, builds an activity through its setup lifecycle, and starts
     * the SDK with app id "1234". It then waits up to 5 seconds for the configuration cache
     * future, whose MediationConfig is the source of the placements and adapters.
     */
    private MediationConfig startSdk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FairBidSdk.start("1234").startSdk(activity);
        return MediationManager.getInstance().mediateEndpointRequester.configurationCacheFuture.get(5, TimeUnit.SECONDS);
    }

    /**
     * Builds rewarded fetch options for the given network, setting the builder's e field from
     * instance and its b field from placement.
     */
    private static FetchOptions rewarded(String network, String instance, Placement placement) {
        FetchOptions.a_2 options = FetchOptions.builder(network, Constants.AdType.REWARDED);
        options.e = instance;
        options.b = placement;
        return new FetchOptions(options);
    }

    @Test
    public void appLovinRewardedAdVerifiedAndWatchedToTheEndRewards() throws Exception {
        MediationConfig config = startSdk();
        Placement placement = config.getMediateResponseParser().getPlacement(9, Constants.AdType.REWARDED);
        NetworkAdapter appLovin = config.getAdapterPool().a("applovin", true);

        // The fetch future must succeed within 5 seconds before the ad is shown.
        assertTrue(appLovin.fetch(rewarded("applovin", "9", placement)).get(5, TimeUnit.SECONDS).isSuccess());

        // The reward future is awaited before the close future, and both must be TRUE.
        AdDisplay display = appLovin.show(new MediationRequest(Constants.AdType.REWARDED, 9), Constants.AdType.REWARDED, "9");
        assertEquals(Boolean.TRUE, display.rewardListener.get(5, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, display.closeListener.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void unityFetchWaitsForItsPlacementToTurnReadyAndACompletedShowRewards() throws Exception {
        MediationConfig config = startSdk();
        Placement placement = config.getMediateResponseParser().getPlacement(11, Constants.AdType.REWARDED);
        NetworkAdapter unity = config.getAdapterPool().a("unityads", true);

        SettableFuture<FetchResult> fetch = unity.fetch(rewarded("unityads", "rewardedVideo", placement));
        // idle() runs the tasks queued on the main looper, so work the fetch posted there is done
        // before get waits on the result.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fetch.get(5, TimeUnit.SECONDS).isSuccess());

        AdDisplay display = unity.show(new MediationRequest(Constants.AdType.REWARDED, 11), Constants.AdType.REWARDED, "rewardedVideo");
        assertEquals(Boolean.TRUE, display.rewardListener.get(5, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, display.closeListener.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void ironSourceInterstitialFetchResolvesWhenItsLoadReportsAtOnce() throws Exception {
        MediationConfig config = startSdk();
        Placement placement = config.getMediateResponseParser().getPlacement(13, Constants.AdType.INTERSTITIAL);
        NetworkAdapter ironSource = config.getAdapterPool().a("ironsource", true);
        // Lets startup work queued by the adapter run before the fetch is made.
        shadowOf(Looper.getMainLooper()).idle();

        // Options are built by hand because rewarded() always sets REWARDED, and this fetch is an
        // interstitial for instance "13".
        FetchOptions.a_2 options = FetchOptions.builder("ironsource", Constants.AdType.INTERSTITIAL);
        options.e = "13";
        options.b = placement;
        SettableFuture<FetchResult> fetch = ironSource.fetch(new FetchOptions(options));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fetch.get(5, TimeUnit.SECONDS).isSuccess());
    }

    @Test
    public void unityBannerFetchForANoFillPlacementFailsAtOnce() throws Exception {
        MediationConfig config = startSdk();
        // The cast to UnityAdsAdapter gives access to its inner UnityAdsListener.
        UnityAdsAdapter unity = (UnityAdsAdapter) config.getAdapterPool().a("unityads", true);
        shadowOf(Looper.getMainLooper()).idle();
        // Reports the "banner" placement moving from WAITING to NO_FILL through a listener created
        // here, before any fetch is made.
        unity.new UnityAdsListener().onUnityAdsPlacementStateChanged("banner", UnityAds.PlacementState.WAITING, UnityAds.PlacementState.NO_FILL);

        FetchOptions.a_2 options = FetchOptions.builder("unityads", Constants.AdType.BANNER);
        options.e = "banner";
        SettableFuture<FetchResult> fetch = unity.fetch(new FetchOptions(options));
        shadowOf(Looper.getMainLooper()).idle();
        // The fetch must fail, and the failure's field a must be NO_FILL.
        assertEquals(RequestFailure.NO_FILL, fetch.get(5, TimeUnit.SECONDS).getFetchFailure().a);
    }
}
