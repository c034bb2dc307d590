/*
 * Runs a sequential ad fetch over one placement's network models and gathers one NetworkResult per
 * network into resultFuture. init builds a WaterfallEntry per model and a shared entryIterator.
 * checkEntry either rejects an entry (no adapter, or capped by a filter) or hands it to
 * fetchEntry, whose adapter future ends in onFetchComplete. Each entry's listener calls
 * onEntryFetched, which stops at the first success, moves to the next entry after other failures,
 * or reports once the entries run out. scheduleAuditTimeout arms onAuditTimeout, which cancels
 * every entry and reports; the filled flag makes onEntryFetched ignore calls after a fill or
 * timeout.
 */
package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.AnalyticsTracker;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.Placement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Fetches ads from the mediation networks one after another until one of them fills or the audit times out.
 */
public class Waterfall {
    public final Placement placement;
    public final List<NetworkModel> networkModels;
    public final List<NetworkModel> fallbackModels;
    public final AdapterPool adapterPool;
    public final int timeoutMs;
    public final ScheduledExecutorService executor;
    public final MediationRequest mediationRequest;
    /**
     * Filled once by init in networkModels order, and that order is the waterfall order because
     * entryIterator walks this collection.
     */
    public final Collection<WaterfallEntry> entries = new ArrayList<>();
    public final ImpressionsStore settings;
    public final Utils.b auditHelper;
    public final SettableFuture<List<NetworkResult>> resultFuture;
    public final AnalyticsTracker analytics;
    /**
     * Shared cursor into entries. onEntryFetched calls next() on it after each non-timeout
     * failure, so a starting entry that was not taken from this iterator would be visited again.
     */
    public Iterator<WaterfallEntry> entryIterator;
    /**
     * Set by the first fill or by the audit timeout; once it is true, onEntryFetched returns at
     * once.
     */
    public boolean filled = false;

    public Waterfall(WaterfallBuilder builder) {
        placement = builder.placement;
        networkModels = builder.networkModels;
        fallbackModels = builder.fallbackModels;
        adapterPool = builder.adapterPool;
        timeoutMs = builder.timeout;
        executor = builder.executor;
        mediationRequest = builder.mediationRequest;
        settings = builder.settings;
        auditHelper = builder.auditHelper;
        analytics = builder.analytics != null ? builder.analytics : AnalyticsTracker.getDefault();
        resultFuture = SettableFuture.create();
        // init runs last because it reads networkModels, adapterPool and auditHelper, which must
        // already be assigned.
        init();
    }

    public final void init() {
        for (NetworkModel networkModel : networkModels) {
            String networkAdapterId = networkModel.a;
            NetworkAdapter networkAdapter;
            // The lookup holds the adapterPool monitor, matching any other code that synchronizes
            // on the same pool. A null adapter is still stored and is later rejected by checkEntry
            // as not on board.
            synchronized (adapterPool) {
                networkAdapter = adapterPool.a(networkAdapterId, true);
            }
            WaterfallEntry entry = new WaterfallEntry(networkAdapter, networkModel);
            entry.resultListener = (fetchResult, adapterFetchResult) -> this.onEntryFetched(entry, fetchResult, adapterFetchResult);
            entry.auditHelper = auditHelper;
            entries.add(entry);
        }
        // Created only after all adds, because entries is an ArrayList, whose iterator fails on
        // next() if the list changes afterwards.
        entryIterator = entries.iterator();
    }

    public final void checkEntry(WaterfallEntry entry) {
        final NetworkModel networkModel = entry.networkModel;
        final String networkId = networkModel.a;
        Logger.debug("Waterfall - checking entry: " + networkId);

        final NetworkAdapter networkAdapter = entry.networkAdapter;
        if (networkAdapter == null) {
            Logger.debug("Waterfall - " + entry.networkModel.a + " - Rejected, waterfall entry not on board");
            entry.setFetchResult(FetchResult.ADAPTER_NOT_ON_BOARD);
            return;
        }

        // the network is capped when any of its filters matches
        Iterator<ResultFilter> filterIterator = networkModel.e.iterator();
        boolean capped = false;
        while (filterIterator.hasNext()) {
            if (filterIterator.next().accepts(networkModel.b, settings)) {
                capped = true;
                break;
            }
        }

        if (capped) {
            Logger.debug("Waterfall - " + entry.networkModel.a + " - Ad fetch not allowed for network: \"" + networkId + "\"");
            entry.setFetchResult(FetchResult.CAPPED);
            return;
        }

        // The fetch options carry the network id, the ad type, the model's placement id and the
        // placement. Banner options are added only for BANNER placements that have a mediation
        // request.
        final FetchOptions.a_2 fetchOptionsBuilder = FetchOptions.builder(networkId, placement.getAdType());
        fetchOptionsBuilder.e = networkModel.getPlacementId();
        fetchOptionsBuilder.b = placement;
        if (placement.getAdType() == Constants.AdType.BANNER && mediationRequest != null) {
            fetchOptionsBuilder.i = mediationRequest.getInternalBannerOptions();
        }
        final FetchOptions fetchOptions = new FetchOptions(fetchOptionsBuilder);
        Logger.debug("Waterfall - checking availability for " + networkId + " - Fetch Options: " + fetchOptions);
        fetchEntry(entry, networkAdapter, fetchOptions);
    }

    public final void scheduleAuditTimeout() {
        // The integer division serves only the log: 2500 ms shows as 2 seconds in the message,
        // while the schedule still uses 2500 ms.
        final long timeoutSeconds = timeoutMs / 1000;
        Logger.debug("Waterfall - Setting audit timeout for " + timeoutMs + " ms");
        // With the builder's default timeout of 0, the check is scheduled with no delay.
        executor.schedule(() -> this.onAuditTimeout(timeoutSeconds), timeoutMs, TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("\nWaterfall Mediation Networks:");
        if (entries.isEmpty()) {
            sb.append("\t+-- None");
        } else {
            for (WaterfallEntry entry : entries) {
                sb.append("\t").append(entry);
            }
        }
        return sb.toString();
    }

    private void onEntryFetched(WaterfallEntry waterfallEntry, FetchResult myResult, FetchResult otherResult) {
        if (filled) {
            return;
        }

        // Success is judged on the second result. The first win cancels every entry, the winner
        // included, before reporting.
        if (otherResult.isSuccess()) {
            Logger.debug("Waterfall - Got a fill from " + waterfallEntry.networkModel.a);
            filled = true;
            for (WaterfallEntry entry : entries) {
                entry.cancel("Waterfall audit stopped");
            }
            reportResults();
        } else {
            FetchResult fetchResult = waterfallEntry.fetchResult;
            Logger.debug("Waterfall - Fetch was not successful for " + waterfallEntry.networkModel.a + " - Reason: " + fetchResult.getFetchFailure());
            // A TIMEOUT returns without starting the next entry or reporting, so only another call
            // to reportResults, such as the one in onAuditTimeout, can complete the results.
            if (myResult == FetchResult.TIMEOUT) {
                return;
            }

            // The waterfall continues only if an entry is left, no fill has happened and no entry
            // already holds a success. For example, with three entries, a failure of the first
            // starts the second, and a failure of the third reports.
            boolean canContinue = entryIterator.hasNext() && !filled &&
                    entries.stream().noneMatch(waterfallEntry1 -> waterfallEntry1.fetchResult.isSuccess());
            if (canContinue) {
                checkEntry(entryIterator.next());
            } else {
                Logger.debug("Waterfall - No more networks to fetch in the waterfall");
                reportResults();
            }
        }
    }

    private void onAuditTimeout(long timeoutSeconds) {
        // Uses the same resultFuture.a.c() test as reportResults; when it holds, entries are
        // neither marked nor cancelled.
        if (resultFuture.a.c()) {
            return;
        }
        // Because filled is set before the cancels, any onEntryFetched call from this point
        // returns at once.
        filled = true;
        Logger.debug("Waterfall - Time to auction of " + timeoutSeconds + " seconds has expired.");
        for (WaterfallEntry entry : entries) {
            entry.timedOut = true;
            entry.cancel("Timeout has been reached");
        }
        reportResults();
    }

    public final void fetchEntry(final WaterfallEntry entry, NetworkAdapter networkAdapter, FetchOptions fetchOptions) {
        // Event 2202 is submitted with the request context before the fetch starts.
        AnalyticsEvent fetchEvent = analytics.createEvent(analytics.eventFactory.create(2202, 1), entry);
        fetchEvent.requestContext = analytics.getRequestContext(mediationRequest);
        analytics.eventQueue.submit(fetchEvent);
        // fetchStartTime is the base for latency both in onFetchComplete and in the timeout events
        // of reportResults.
        entry.fetchStartTime = entry.auditHelper != null ? System.currentTimeMillis() : System.currentTimeMillis();
        SettableFuture fetchFuture = networkAdapter.fetch(fetchOptions);
        // onFetchComplete runs on the executor once the adapter future completes.
        fetchFuture.addListener((SettableFuture.b<FetchResult>) (adapterFetchResult, throwable) -> onFetchComplete(entry, adapterFetchResult, throwable), executor);
        // A second view of the same future is bounded by entry.networkModel.a() with
        // TimeUnit.SECONDS, and a TimeoutException cause marks the entry TIMEOUT.
        AdapterInitializer.withTimeout(fetchFuture, executor, entry.networkModel.a(), TimeUnit.SECONDS).addListener((o, throwable) -> {
            if (throwable != null && throwable.getCause() instanceof TimeoutException) {
                entry.setFetchResult(FetchResult.TIMEOUT);
            }
        }, executor);
    }

    private void onFetchComplete(WaterfallEntry entry,
                                 FetchResult adapterFetchResult,
                                 Throwable t) {
        if (auditHelper == null) {
            throw new NullPointerException();
        }
        // For example, a fetch started at 1000 ms that completes at 1350 ms gives a latency of
        // 350, sent with event 2230 on success or to trackFetchFailure otherwise.
        long latency = System.currentTimeMillis() - entry.fetchStartTime;
        if (adapterFetchResult != null) {
            entry.setFetchResult(adapterFetchResult);
            if (adapterFetchResult.isSuccess()) {
                AnalyticsEvent fillEvent = analytics.createEvent(analytics.eventFactory.create(2230, 1), entry);
                fillEvent.requestContext = analytics.getRequestContext(mediationRequest);
                Long latencyValue = latency;
                fillEvent.properties.put("latency", latencyValue);
                analytics.eventQueue.submit(fillEvent);
            } else {
                analytics.trackFetchFailure(mediationRequest, entry, latency);
            }
        } else {
            // When there is no result, a TimeoutException cause gives TIMEOUT without a failure
            // event. Any other throwable gives UNKNOWN with its message, and no throwable gives
            // UNKNOWN with a fixed text.
            if (t != null && t.getCause() instanceof TimeoutException) {
                entry.setFetchResult(FetchResult.TIMEOUT);
            } else if (t != null) {
                entry.setFetchResult(new FetchResult(RequestFailure.UNKNOWN, t.getMessage()));
                analytics.trackFetchFailure(mediationRequest, entry, latency);
            } else {
                entry.setFetchResult(new FetchResult(RequestFailure.UNKNOWN, "Unknown error occurred"));
                analytics.trackFetchFailure(mediationRequest, entry, latency);
            }
        }
    }

    public final void reportResults() {
        if (resultFuture.a.c()) {
            return;
        }

        final ArrayList<NetworkResult> resultList = new ArrayList<>(entries.size());
        for (WaterfallEntry entry : entries) {
            FetchResult fetchResult = entry.fetchResult;
            NetworkModel networkModel = entry.networkModel;
            NetworkResult.Builder builder = new NetworkResult.Builder(fetchResult, networkModel, entry.networkAdapter);
            // Pricing comes from networkModel.i. The demand source is set only when an adapter
            // exists, and every entry holding a success is marked as a winner.
            builder.setPricingValue(networkModel.i);
            if (entry.networkAdapter != null) {
                builder.setDemandSource(entry.networkAdapter.getMarketingName());
            }
            if (entry.fetchResult.isSuccess()) {
                builder.setAsWinner();
            }
            resultList.add(builder.build());

            // Timed-out entries also submit event 2232, with the latency since fetchStartTime and
            // the model's a() value as tmn_timeout.
            if (fetchResult.getFetchFailure() != null && fetchResult.getFetchFailure().a == RequestFailure.TIMEOUT) {
                if (auditHelper == null) {
                    throw new NullPointerException();
                }
                long latency = System.currentTimeMillis() - entry.fetchStartTime;
                AnalyticsEvent timeoutEvent = analytics.createEvent(analytics.eventFactory.create(2232, 2), entry);
                timeoutEvent.requestContext = analytics.getRequestContext(mediationRequest);
                Long latencyValue = latency;
                timeoutEvent.properties.put("latency", latencyValue);
                Integer networkTimeout = entry.networkModel.a();
                timeoutEvent.properties.put("tmn_timeout", networkTimeout);
                analytics.eventQueue.submit(timeoutEvent);
            }
        }

        resultFuture.set(resultList);
    }

    /**
     * Collects the Waterfall inputs. The constructor requires the placement, the adapter pool and
     * the settings, and the rest have defaults: the shared executor from ExecutorPool, empty model
     * lists, a timeout of 0, a new auditHelper, and null analytics, which Waterfall replaces with
     * the default tracker.
     */
    public static class WaterfallBuilder {
        public final ScheduledExecutorService executor = ExecutorPool.getInstance();
        public final Placement placement;
        public final ImpressionsStore settings;
        public final AdapterPool adapterPool;
        public List<NetworkModel> networkModels = Collections.emptyList();
        public List<NetworkModel> fallbackModels = Collections.emptyList();
        public int timeout;
        public Utils.b auditHelper = new Utils.b();
        public AnalyticsTracker analytics;
        public MediationRequest mediationRequest;

        public WaterfallBuilder(final Placement placement,
                                final AdapterPool adapterPool,
                                final ImpressionsStore settings) {
            this.placement = placement;
            this.adapterPool = adapterPool;
            this.settings = settings;
        }

    }
}
