/*
 * Runs one network fetch for an auction as a pausable task. a() starts the adapter fetch and links
 * it to the auction, so that an auction timeout also fails the fetch. It then sends a start event
 * and attaches FetchCompleteListener, which later completes AuctionAgent.resultFuture. The pause
 * signal and executor are passed to PausableRunnable, and the other fields are read by the
 * listener.
 */
package unnamed;

import com.fyber.fairbid.common.concurrency.PausableRunnable;
import com.fyber.fairbid.common.concurrency.PauseSignal;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeoutException;

public class NetworkRequestTask extends PausableRunnable {

    /**
     * The agent, adapter, options, model, audit result, parsed response and demand source are all
     * read by FetchCompleteListener to build the final NetworkResult and its analytics.
     */
    public final AuctionAgent auctionAgent;
    public final NetworkAdapter adapter;
    public final FetchOptions options;
    public final NetworkModel model;
    public final WaterfallAuditResult result;
    public final AuctionResponse response;
    public final String demandSource;

    public NetworkRequestTask(AuctionAgent auctionAgent,
                       PauseSignal pauseSignal,
                       Executor executor,
                       NetworkAdapter adapter,
                       FetchOptions options,
                       NetworkModel model,
                       WaterfallAuditResult result,
                       AuctionResponse response,
                       String demandSource) {
        super(pauseSignal, executor);
        this.auctionAgent = auctionAgent;
        this.adapter = adapter;
        this.options = options;
        this.model = model;
        this.result = result;
        this.response = response;
        this.demandSource = demandSource;
    }

    @Override
    public void a() {
        Logger.debug(auctionAgent.logger.prefix("startNetworkRequest calling adapter start: " + adapter.getCanonicalName() + "[" + options.getAdType() + "] fo = " + options));

        SettableFuture<FetchResult> fetchResultFuture = adapter.fetch(options);

        // If the auction fails with an error whose cause is a TimeoutException, the fetch future
        // is failed with its own TimeoutException, so the fetch does not outlive the auction. Any
        // other auction error, and any successful outcome, leaves the fetch alone.
        auctionAgent.resultFuture.addListener(
                (auctionResult, error) -> {
                    if (error != null) {
                        if (error.getCause() instanceof TimeoutException) {
                            fetchResultFuture.setException(new TimeoutException("The auction timed out"));
                        }
                    }
                },
                auctionAgent.executor);

        // The start time for the latency that FetchCompleteListener reports.
        final long time = System.currentTimeMillis();
        // True when the options carry a PMNAd, which is the programmatic path. It picks the start
        // event here and is passed to FetchCompleteListener as isPmn.
        final boolean isExchange = options.getPMNAd() != null;
        if (isExchange) {
            AnalyticsReporter reporter = AnalyticsReporter.getInstance();
            AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2262, 1), model, result);
            reporter.eventSender.send(event);
        } else {
            AnalyticsReporter reporter = AnalyticsReporter.getInstance();
            AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2272, 1), null, result);
            reporter.eventSender.send(event);
        }

        ScheduledExecutorService scheduledExecutorService = auctionAgent.executor;

        // The fetch future and FetchCompleteListener are passed to SettableFuture.a, and the
        // resulting listener runs on the agent's executor.
        fetchResultFuture.addListener(new SettableFuture.a(
                fetchResultFuture, new FetchCompleteListener(this, isExchange, time)), scheduledExecutorService);
    }


}
