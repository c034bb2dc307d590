/*
 * Runs a rewarded auction against a local HTTP exchange and checks what the SDK makes of the
 * reply. Each test starts the exchange with a chosen ad-type header and points the SDK at it
 * through a system property. It then starts the SDK and waits for its configuration. Next it
 * builds an AuctionAgent over a Waterfall for the placement and waits on its auction future.
 * stopExchange clears the property and stops the server after every test, so one test's endpoint
 * does not reach the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/** An auction whose exchange answers with a marketplace fill: AuctionAgent fetches it through VampAdapter, and it shows with a reward. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MarketplaceAuctionTest {
    /**
     * Stays null until startExchange runs, which is why stopExchange checks it.
     */
    private HttpServer exchange;

    /** The exchange replies with the given ad type header and an ad priced 1.5. */
    private void startExchange(String adType) throws Exception {
        // Port 0 lets the system pick a free port, and the port actually bound is read back when
        // the endpoint property is built.
        exchange = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        exchange.createContext("/auction", ex -> {
            // Every request gets the same body. Only the ad-type header differs between tests, and
            // the 1.5 pricing value is what a successful auction is expected to carry.
            byte[] body = "{\"ad\":{\"markup\":\"<VAST/>\"},\"auction\":{\"pricing_value\":1.5}}".getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("X-IA-Ad-Type", adType);
            ex.getResponseHeaders().add("X-IA-Session", "session-1");
            // The content length is the byte length of the UTF-8 body, not its character count.
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        exchange.start();
        // Set after start, so the address carries the port the server actually bound.
        System.setProperty("fairbid.exchange.endpoint", "http://127.0.0.1:" + exchange.getAddress().getPort() + "/auction");
    }

    @After
    public void stopExchange() {
        System.clearProperty("fairbid.exchange.endpoint");
        if (exchange != null) {
            exchange.stop(0);
        }
    }

    private AuctionAgent agent(Placement placement, MediationConfig config) {
        // Reuses the singleton manager's impressions store, executor and context, and both tests
        // call this only after startSdk has run.
        MediationManager manager = MediationManager.getInstance();
        Waterfall waterfall = new Waterfall(new Waterfall.WaterfallBuilder(placement, config.getAdapterPool(),
                manager.mediateEndpointRequester.impressionsStore));
        return new AuctionAgent(false, 5000, waterfall, placement, placement.getAdUnits().get(0), Collections.emptyMap(),
                config.getAdapterPool(), new PauseSignal("test"), manager.executorService, manager.contextRef, new Utils.b());
    }

    private MediationConfig startSdk() throws Exception {
        // Grants the network permissions before the SDK is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FairBidSdk.start("1234").startSdk(activity);
        // Waits at most five seconds for the cached configuration, and a timeout fails the test
        // with TimeoutException.
        return MediationManager.getInstance().mediateEndpointRequester.configurationCacheFuture.get(5, TimeUnit.SECONDS);
    }

    @Test
    public void marketplaceFillIsFetchedAndShowsWithAReward() throws Exception {
        startExchange("6");
        MediationConfig config = startSdk();
        Placement placement = config.getMediateResponseParser().getPlacement(77, Constants.AdType.REWARDED);

        NetworkResult result = agent(placement, config)
                .requestAuction(new WaterfallAuditResult(placement, new MediationRequest(Constants.AdType.REWARDED, 77)))
                .get(5, TimeUnit.SECONDS);

        // The winning network is the marketplace, and the fetch succeeded at the exchange's price
        // of 1.5.
        assertEquals(Network.FYBERMARKETPLACE.getCanonicalName(), result.getNetworkModel().a);
        assertTrue(result.getFetchResult().isSuccess());
        assertEquals(1.5, result.pricingValue, 0.0);

        AdDisplay display = result.getNetworkAdapter().show(new MediationRequest(Constants.AdType.REWARDED, 77),
                Constants.AdType.REWARDED, result.getNetworkModel().getPlacementId());
        // Showing the ad should complete both the reward future and the close future with TRUE
        // within five seconds each.
        assertEquals(Boolean.TRUE, display.rewardListener.get(5, TimeUnit.SECONDS));
        assertEquals(Boolean.TRUE, display.closeListener.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void replyWithoutAKnownAdTypeFailsTheAuction() throws Exception {
        startExchange("99");
        MediationConfig config = startSdk();
        Placement placement = config.getMediateResponseParser().getPlacement(78, Constants.AdType.REWARDED);

        try {
            agent(placement, config)
                    .requestAuction(new WaterfallAuditResult(placement, new MediationRequest(Constants.AdType.REWARDED, 78)))
                    .get(5, TimeUnit.SECONDS);
            // AssertionError is not the type the catch handles, so an auction that succeeds fails
            // the test here.
            throw new AssertionError("the auction should fail");
        } catch (java.util.concurrent.ExecutionException e) {
            // The future wraps the failure in ExecutionException, and its cause carries the
            // message about the unreadable ad type.
            assertEquals("There was an error retrieving the ad type from the response", e.getCause().getMessage());
        }
    }
}
