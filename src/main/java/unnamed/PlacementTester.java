/*
 * Drives manual testing of one network adapter's placements. refreshPlacements builds placement
 * entries from the adapter configuration, splits them by whether the id is in getPlacementIds().e,
 * enriches the second group with the placement, ad unit and extras found in the cached mediation
 * configuration, and posts both lists to MessageBus.handler. fetch either asks the adapter
 * directly or waits for the cached configuration and runs a one-model auction through
 * AuctionAgent, while show goes straight to the adapter. The constructor runs the refresh and the
 * test-mode publication before passing refreshTask to MediationManager.
 */
package unnamed;

import android.os.Message;
import android.util.Pair;

import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;

import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.testsuite.data.TSNetworkConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONObject;

public final class PlacementTester {

    /**
     * One scheduler shared by all instances; the configuration listener and the auction listener
     * in fetch both run on it, so those callbacks can run on a thread other than the caller's.
     */
    public static final ScheduledExecutorService executor = ExecutorPool.getInstance();
    public final NetworkAdapter adapter;
    /**
     * Bound once per instance, so the Runnable handed to MediationManager in the constructor is
     * this same object.
     */
    public final Runnable refreshTask = this::refreshPlacements;
    /**
     * Both lists start empty and immutable; refreshPlacements replaces them together, and only
     * after the cache lookups succeed, while fetch reads unavailablePlacements to choose its path.
     */
    public List<PlacementMetadata> unavailablePlacements = Collections.emptyList();
    public List<PlacementMetadata> availablePlacements = Collections.emptyList();
    /**
     * Stays null unless the adapter reports a test mode when applyTestMode runs.
     */
    public Pair<String, Boolean> testModeState;

    /**
     * refreshPlacements and applyTestMode run synchronously here, so construction can wait on the
     * cached mediation configuration and posts messages before returning.
     */
    public PlacementTester(final NetworkAdapter adapter) {
        this.adapter = adapter;
        refreshPlacements();
        applyTestMode();
        MediationManager.getInstance().c().a(refreshTask);
    }

    /**
     * Resolves the adapter from the adapter pool by the canonical class name recorded in the
     * network's AdapterStatus.
     */
    public static PlacementTester create(String networkName) {

        final AdapterStatus status = AdapterStatusRepository.getInstance().findStatus(networkName);
        final NetworkAdapter adapter = MediationManager.getInstance()
                .adapterPool
                .a(status.adapterClass.getCanonicalName(), false);

        return new PlacementTester(adapter);
    }

    public final void refreshPlacements() {

        final AdapterConfiguration configuration = adapter.getConfiguration();
        final Network network = adapter.getNetwork();
        // Copied into every enriched entry as networkReady; unavailable entries keep the
        // two-argument constructor's true.
        final boolean isReady = TSNetworkConfig.PMN_TESTING_READY_NETWORKS.contains(network);

        // Without a configuration the previous lists are kept and no messages are sent.
        if (configuration == null) {
            return;
        }

        List<PlacementMetadata> placements = new ArrayList<>();
        // Entries are grouped as REWARDED, then INTERSTITIAL, then BANNER; an id listed in more
        // than one of b, c and d yields one entry per ad type.
        for (String placementId : configuration.getPlacementIds().b) {
            placements.add(new PlacementMetadata(placementId, Constants.AdType.REWARDED));
        }

        for (String placementId : configuration.getPlacementIds().c) {
            placements.add(new PlacementMetadata(placementId, Constants.AdType.INTERSTITIAL));
        }

        for (String placementId : configuration.getPlacementIds().d) {
            placements.add(new PlacementMetadata(placementId, Constants.AdType.BANNER));
        }

        List<PlacementMetadata> unavailablePlacements = new ArrayList<>();
        List<PlacementMetadata> availablePlacements = new ArrayList<>();

        // Ids not in getPlacementIds().e become unavailable entries and the rest available ones,
        // each list keeping creation order.
        for (PlacementMetadata tpnPlacementMetadata : placements) {

            if (!configuration.getPlacementIds().e.contains(tpnPlacementMetadata.placementId)) {
                unavailablePlacements.add(tpnPlacementMetadata);
            } else {
                availablePlacements.add(tpnPlacementMetadata);
            }
        }

        // placement, ad unit and extras per network placement id, taken from the cached mediation config
        Map<String, Placement> placementInfoFromMediateCache = new HashMap<>();
        Map<String, AdUnit> adUnitInfoFromMediateCache = new HashMap<>();
        Map<String, Map<String, Object>> extrasFromMediateCache = new HashMap<>();

        // A failure while reading the cached configuration ends the refresh in the catch below,
        // before the fields are touched.
        try {
            for (Placement placement : MediationManager.getInstance()
                    .mediateEndpointRequester
                    .configurationCacheFuture
                    .get()
                    .getMediateResponseParser()
                    .getPlacements().values()) {
                for (AdUnit adUnit : placement.getAdUnits()) {
                    for (NetworkModel model : adUnit.networks) {
                        // Only models whose b() returns true are indexed, keyed by the model's
                        // placement id; when an id appears in several ad units, the last one
                        // visited overwrites the earlier ones.
                        if (model.b()) {
                            placementInfoFromMediateCache.put(model.getPlacementId(), placement);
                            adUnitInfoFromMediateCache.put(model.getPlacementId(), adUnit);
                            extrasFromMediateCache.put(model.getPlacementId(), model.d);
                        }
                    }
                }
            }

            // An available id absent from the cache gets null placement, adUnit and extras, which
            // fetch later reports as an IllegalStateException.
            for (int i = 0; i < availablePlacements.size(); i++) {

                final PlacementMetadata prev = availablePlacements.get(i);
                final PlacementMetadata meta = new PlacementMetadata(
                        prev.placementId,
                        prev.adType,
                        placementInfoFromMediateCache.get(prev.placementId),
                        adUnitInfoFromMediateCache.get(prev.placementId),
                        extrasFromMediateCache.get(prev.placementId),
                        isReady);

                availablePlacements.set(i, meta);
            }

        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
            // Restores the interrupt flag cleared by the exception; returning here keeps the
            // previous lists and posts nothing.
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return;
        }

        // Both fields are assigned before either message is built, so the fields and the posted
        // views refer to the same new lists.
        this.unavailablePlacements = unavailablePlacements;
        this.availablePlacements = availablePlacements;

        // publish both placement lists

        Message msg = MessageBus.handler.obtainMessage(4);
        // The posted lists are unmodifiable views paired with the adapter's marketing name; what 4
        // carries the unavailable list and what 5 the available one.
        msg.obj = new Pair<>(adapter.getMarketingName(), Collections.unmodifiableList(this.unavailablePlacements));
        MessageBus.handler.sendMessage(msg);

        Message availableIdsMsg = MessageBus.handler.obtainMessage(5);
        availableIdsMsg.obj = new Pair<>(adapter.getMarketingName(), Collections.unmodifiableList(this.availablePlacements));
        MessageBus.handler.sendMessage(availableIdsMsg);
    }

    /**
     * Does nothing for adapters without a test mode; otherwise stores the state and posts it with
     * what 8.
     */
    public final void applyTestMode() {
        if (adapter.hasTestMode()) {
            testModeState = adapter.getTestModeState();

            Message msg = MessageBus.handler.obtainMessage(8);
            msg.obj = adapter.getTestModeState();
            MessageBus.handler.sendMessage(msg);
        }
    }

    public SettableFuture<FetchResult> fetch(PlacementMetadata meta) {

        // contains uses PlacementMetadata.equals, so only an entry equal in id, ad type, placement
        // and ad unit to one in the unavailable list takes the direct adapter fetch; any other
        // entry goes through the auction path.
        if (unavailablePlacements.contains(meta)) {

            FetchOptions.a_2 fetchOptions = FetchOptions
                    .builder(adapter.getCanonicalName(), meta.adType);
            fetchOptions.e = meta.placementId;

            return adapter.fetch(new FetchOptions(fetchOptions));
        } else {
            // Returned still pending and completed by one of the branches below: the configuration
            // error, an IllegalStateException for a missing placement or ad unit, the auction
            // error, the fetch result, or NO_FILL.
            final SettableFuture<FetchResult> finalResult = SettableFuture.create();
            final SettableFuture<MediationConfig> configFuture = MediationManager
                    .getInstance()
                    .mediateEndpointRequester
                    .configurationCacheFuture;

            SettableFuture.b<MediationConfig> configListener = new SettableFuture.b<MediationConfig>() {
                @Override
                public void onComplete(MediationConfig mediationConfig, Throwable e) {
                    // The missing-data check runs only when the configuration loaded without
                    // error; a load error is passed on in the last branch.
                    if (e == null && (meta.placement == null || meta.adUnit == null)) {
                        finalResult.setException(new IllegalStateException("Placement " + meta.placementId + " is missing from the cached configuration"));
                    } else if (e == null) {
                        // The auction gets a single PROGRAMMATIC_MEDIATION model for this adapter,
                        // built from the entry's ad unit id, placement id and extras.
                        List<NetworkModel> models = Collections.singletonList(
                                new NetworkModel(adapter.getCanonicalName(),
                                        -1,
                                        meta.adType,
                                        NetworkModel.a_2.PROGRAMMATIC_MEDIATION,
                                        meta.adUnit.adUnitId,
                                        meta.placementId,
                                        Collections.emptyList(),
                                        meta.extras,
                                        0.0,
                                        ExtrasParser.parse(new JSONObject())));

                        Waterfall.WaterfallBuilder waterfall = new Waterfall.WaterfallBuilder(meta.placement,
                                mediationConfig.getAdapterPool(),
                                MediationManager.getInstance().mediateEndpointRequester.impressionsStore);
                        // The same one-element list serves as the waterfall's fallback models and
                        // as the ad unit's models below.
                        waterfall.fallbackModels = models;
                        Waterfall waterfallInstance = new Waterfall(waterfall);

                        // Auction timeout from the ad unit times 1000, e.g. 3 gives 3000.
                        final int timeout = (meta.adUnit.getAuctionTimeout() * 1000);

                        // A copy of the cached ad unit whose model list is replaced by the single
                        // test model, keeping its name, id, exchange URL and settings.
                        final AdUnit adUnit = new AdUnit(meta.adUnit.name,
                                meta.adUnit.adUnitId,
                                Collections.emptyList(),
                                models,
                                meta.adUnit.exchangeUrl,
                                meta.adUnit.settings);

                        final Map exchangeData = mediationConfig.getMediateResponseParser().getExchangeData();
                        AuctionAgent auctionAgent = new AuctionAgent(true,
                                timeout,
                                waterfallInstance,
                                meta.placement,
                                adUnit,
                                exchangeData,
                                mediationConfig.getAdapterPool(),
                                new PauseSignal("test suite"),
                                executor,
                                MediationManager.getInstance().contextRef,
                                new Utils.b());

                        // The outcome is decided on the shared executor: an auction error fails
                        // finalResult, a result whose network model's b() is true supplies its
                        // fetch result, and anything else completes with NO_FILL.
                        auctionAgent.requestAuction(new WaterfallAuditResult(meta.placement, new MediationRequest(meta.adType, meta.placement.getId())))
                                .addListener((result, auctionError) -> {
                                    if (auctionError != null) {
                                        finalResult.setException(auctionError);
                                    } else if (result.getNetworkModel().b()) {
                                        finalResult.set(result.getFetchResult());
                                    } else {
                                        finalResult.set(FetchResult.NO_FILL);
                                    }
                                }, executor);
                    } else {
                        finalResult.setException(e);
                    }
                }
            };

            // The listener runs on the shared executor, and the caller gets finalResult at once,
            // pending until the configuration future and then the auction complete.
            configFuture.addListener(new SettableFuture.a(configFuture, configListener), executor);

            return finalResult;
        }

    }

    public AdDisplay show(PlacementMetadata meta) {
        // A null meta.placement falls back to the dummy placement, as for placements from the
        // two-argument constructor.
        MediationRequest mediationRequest = new MediationRequest(meta.adType, (meta.placement != null ? meta.placement : Placement.DUMMY_PLACEMENT).getId());
        // Banner options are attached for every ad type, not only banners.
        mediationRequest.setInternalBannerOptions(new InternalBannerOptions());

        return adapter.show(mediationRequest,
                meta.adType,
                meta.placementId);
    }

    /**
     * Immutable description of one testable placement; entries built by the two-argument
     * constructor carry the dummy placement, an empty ad unit and empty extras.
     */
    public static final class PlacementMetadata {

        public final Constants.AdType adType;
        public final String placementId;
        public final Placement placement;
        public final AdUnit adUnit;
        public final Map<String, Object> extras;
        // whether the network is in the test suite's list of networks ready for programmatic mediation testing
        public final boolean networkReady;

        public PlacementMetadata(String placementId, Constants.AdType adType) {
            this(placementId, adType, Placement.DUMMY_PLACEMENT, AdUnit.EMPTY, Collections.emptyMap(), true);
        }

        public PlacementMetadata(String placementId, Constants.AdType adType, Placement placement, AdUnit adUnit, Map<String, Object> extras, boolean networkReady) {
            this.placementId = placementId;
            this.adType = adType;
            this.placement = placement;
            this.adUnit = adUnit;
            this.extras = extras;
            this.networkReady = networkReady;
        }

        /**
         * extras and networkReady are ignored, so entries differing only there are equal; hashCode
         * below uses the same four fields to stay consistent with this.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PlacementMetadata that = (PlacementMetadata) o;

            if (!placementId.equals(that.placementId)) return false;
            if (adType != that.adType) return false;
            if (placement != null ? !placement.equals(that.placement) : that.placement != null)
                return false;
            return adUnit != null ? adUnit.equals(that.adUnit) : that.adUnit == null;
        }

        @Override
        public int hashCode() {
            int result = placementId.hashCode();
            result = 31 * result + adType.hashCode();
            result = 31 * result + (placement != null ? placement.hashCode() : 0);
            result = 31 * result + (adUnit != null ? adUnit.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "TPNPlacementMetadata{" +
                    "id='" + placementId + '\'' +
                    ", type=" + adType +
                    ", placement=" + placement +
                    ", adUnit=" + adUnit +
                    '}';
        }
    }
}
