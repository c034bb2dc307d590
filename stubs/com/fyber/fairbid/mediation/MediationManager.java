// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation;

import android.app.Activity;

import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.fairbid.sdk.placements.Placement;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;
import com.fyber.fairbid.sdk.session.UserSessionTracker;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.AdLifecycleEventStream;
import unnamed.AdUnit;
import unnamed.ListenableFuture;
import unnamed.MediationWaterfallCallback;
import unnamed.Waterfall;

/**
 * The mediation core: a request runs the placement's waterfall (in-tree Waterfall over the
 * in-tree adapters) and keeps the fill; a show hands the fill to the in-tree
 * MediationWaterfallCallback. Availability and displays go out on adLifecycleEventStream.
 */
public class MediationManager {
    private static MediationManager instance;

    public final ContextReference contextRef = new ContextReference();
    public final ScheduledExecutorService executorService = ExecutorPool.getInstance();
    public final MediateEndpointRequester mediateEndpointRequester = new MediateEndpointRequester(executorService);
    public final UserSessionTracker userSessionTracker = new UserSessionTracker();
    public final AdLifecycleEventStream adLifecycleEventStream = new AdLifecycleEventStream();
    public Object adsConfig;
    /** The adapters, once mediation has started. */
    public AdapterPool adapterPool;
    public boolean enabled;
    private final Map<Integer, WaterfallAuditResult> fills = new ConcurrentHashMap<>();

    public static synchronized MediationManager getInstance() {
        if (instance == null) {
            instance = new MediationManager();
        }
        return instance;
    }

    /** Starts mediation with the app's activity. */
    public void a(Activity activity) {
        contextRef.setActivity(activity);
        mediateEndpointRequester.start(contextRef);
        adapterPool = b();
    }

    public void a(boolean enabled) {
        this.enabled = enabled;
    }

    public AdapterPool b() {
        return config().getAdapterPool();
    }

    public MediateEndpointRequester c() {
        return mediateEndpointRequester;
    }

    private MediationConfig config() {
        try {
            return mediateEndpointRequester.configurationCacheFuture.get();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Requests a fill for a placement: runs its waterfall and reports the placement available or not. */
    public void b(MediationRequest request) {
        mediateEndpointRequester.configurationCacheFuture.addListener((config, error) -> {
            Placement placement = config.getMediateResponseParser().getPlacement(request.getPlacementId(), request.getAdType());
            AdUnit adUnit = placement.getAdUnits().get(0);
            Waterfall.WaterfallBuilder builder = new Waterfall.WaterfallBuilder(placement, config.getAdapterPool(),
                    mediateEndpointRequester.impressionsStore);
            builder.networkModels = adUnit.networks;
            builder.timeout = adUnit.getAuctionTimeout() * 1000;
            builder.mediationRequest = request;
            Waterfall waterfall = new Waterfall(builder);
            waterfall.resultFuture.addListener((results, t) -> onAudited(placement, request, results), executorService);
            waterfall.scheduleAuditTimeout();
            if (waterfall.entryIterator.hasNext()) {
                waterfall.checkEntry(waterfall.entryIterator.next());
            } else {
                waterfall.reportResults();
            }
        }, executorService);
    }

    private void onAudited(Placement placement, MediationRequest request, List<NetworkResult> results) {
        WaterfallAuditResult result = new WaterfallAuditResult(placement, request);
        if (results != null) {
            result.results.addAll(results);
            for (NetworkResult r : results) {
                if (r.winner && result.e == null) {
                    result.e = r;
                }
            }
        }
        if (result.d()) {
            fills.put(placement.getId(), result);
        }
        Logger.debug("MediationManager - audit of " + placement.getId() + " done, fill: " + result.d());
        adLifecycleEventStream.eventStream.sendEvent(new AdLifecycleEventStream.AvailabilityEvent(placement.getAdType(), placement.getId(), result.d()));
    }

    public boolean isAvailable(int placementId) {
        return fills.containsKey(placementId);
    }

    /** Shows a placement's fill through the in-tree MediationWaterfallCallback. */
    public void show(int placementId, Constants.AdType adType) {
        WaterfallAuditResult result = fills.remove(placementId);
        SettableFuture<WaterfallAuditResult> future = SettableFuture.create();
        new MediationWaterfallCallback(this, new ListenableFuture(future, executorService), config(), adType, placementId,
                System.currentTimeMillis(), null);
        if (result != null) {
            future.set(result);
        } else {
            future.setException(new IllegalStateException("No fill for placement " + placementId));
        }
    }

    /** Called with each display a show produces. */
    public void a(MediateResponseParser parser, AdDisplay adDisplay, Constants.AdType adType) {
        Logger.debug("MediationManager - showing a " + adType);
    }
}
