/*
 * Receives the outcome of one network fetch started by NetworkRequestTask and turns it into the
 * auction's result. onComplete first sends latency analytics, split by whether the fetch was
 * programmatic and by success, plain failure, timeout or other error. It then replaces a missing
 * FetchResult with a TIMEOUT or SKIPPED failure. Finally it sets AuctionAgent.resultFuture to a
 * NetworkResult built from that result, the task's model and adapter, and the parsed auction
 * response.
 */
package unnamed;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;

import java.util.concurrent.TimeoutException;

public class FetchCompleteListener implements SettableFuture.b {

    /**
     * True when the fetch options carried a PMNAd. It selects the programmatic set of events over
     * the marketplace set.
     */
    public final boolean isPmn;
    public final NetworkRequestTask task;
    /**
     * The time the fetch began. The reported latency is the current time minus this value; for
     * example, 1_000 and 1_450 give 450 ms.
     */
    public final long startTime;

    public FetchCompleteListener(NetworkRequestTask task,
                          boolean isPmn,
                          long startTime) {
        this.task = task;
        this.isPmn = isPmn;
        this.startTime = startTime;
    }

    @Override
    public void onComplete(Object result, Throwable error) {
        FetchResult fetchResultLocal = (FetchResult) result;

        // Analytics only. A result, successful or not, is reported as such. Without a result, an
        // error whose cause is a TimeoutException gets the timeout event, and any other error gets
        // a fetch-failure report carrying its message.
        if (isPmn) {
            long endTime = System.currentTimeMillis();
            final long timeTaken = endTime - startTime;
            if (fetchResultLocal != null) {
                if (fetchResultLocal.isSuccess()) {
                    AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                    AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2263, 1), task.model, task.result);
                    event.properties.put("latency", timeTaken);
                    reporter.eventSender.send(event);
                } else {
                    AnalyticsReporter.getInstance().reportProgrammaticFetchFailure(task.model, task.result, timeTaken, "The fetch was unsuccessful");
                }
            } else if (error != null) {
                if (error.getCause() instanceof TimeoutException) {
                    AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                    AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2265, 1), task.model, task.result);
                    event.properties.put("latency", timeTaken);
                    reporter.eventSender.send(event);
                } else {
                    AnalyticsReporter.getInstance().reportProgrammaticFetchFailure(task.model, task.result, timeTaken, "The following error arose when fetching the network: " + error.getMessage());
                }
            }
        } else {
            long endTime = System.currentTimeMillis();
            final long timeTaken = endTime - startTime;
            if (fetchResultLocal != null) {
                if (fetchResultLocal.isSuccess()) {
                    AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                    AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2273, 1), null, task.result);
                    event.properties.put("latency", timeTaken);
                    reporter.eventSender.send(event);
                } else {
                    AnalyticsReporter.getInstance().reportMarketplaceFetchFailure(task.result, timeTaken, "The fetch was unsuccessful");
                }
            } else if (error != null) {
                if (error.getCause() instanceof TimeoutException) {
                    AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                    AnalyticsEvent event = reporter.withNetworkInfo(reporter.eventFactory.create(2275, 1), null, task.result);
                    event.properties.put("latency", timeTaken);
                    reporter.eventSender.send(event);
                } else {
                    AnalyticsReporter.getInstance().reportMarketplaceFetchFailure(task.result, timeTaken, "The following error arose when fetching the network: " + error.getMessage());
                }
            }
        }

        // Without a result, the model, the fetch options and the error are logged before a
        // replacement failure is built. The auction then ends with a failed NetworkResult rather
        // than an exception.
        if (fetchResultLocal != null) {
            if (fetchResultLocal.isSuccess()) {
                Logger.debug("AuctionAgent - Fetch succeeded for network: " + task.model.a);
            } else {
                Logger.debug("AuctionAgent - Fetch failed for network: " + task.model.a);
            }
        } else {
            String errorString = String.format(" - There was an error while fetching \"%s\" with fo=%s. Error - %s",
                    task.model.a, task.options, error.getMessage());
            Logger.debug("AuctionAgent" + errorString);
            // A timeout becomes TIMEOUT. Every other error becomes SKIPPED with the cause's
            // message, or the error's own message when it has no cause.
            if (error.getCause() instanceof TimeoutException) {
                FetchFailure fetchFailure =
                        new FetchFailure(
                                RequestFailure.TIMEOUT,
                                "Request timed out"
                        );
                fetchResultLocal = new FetchResult(fetchFailure);
            } else {
                fetchResultLocal = new FetchResult(RequestFailure.SKIPPED, error.getCause() != null ? error.getCause().getMessage() : error.getMessage());
            }
        }

        final AuctionAgent auctionAgent = task.auctionAgent;
        final FetchOptions options = task.options;
        final NetworkAdapter adapter = task.adapter;
        final AuctionResponse response = task.response;

        // The automation log names the fill source by comparing the adapter's canonical name with
        // the marketplace network.
        if (fetchResultLocal.isSuccess()) {
            Logger.automation("Auction finished with a " + (Network.FYBERMARKETPLACE.getCanonicalName()
                    .equals(adapter.getCanonicalName()) ? "Fyber Marketplace" : "PMN") + " fill for "
                    + options.getAdType());
        }
        // Completing resultFuture here ends the auction with this fetch's outcome, success or
        // failure. If the auction already timed out, resultFuture already has an outcome and this
        // set does not replace it.
        auctionAgent.resultFuture.set(new NetworkResult.Builder(fetchResultLocal, task.model, adapter)
                .setTrackingUrls(response.trackingUrls)
                .setPricingValue(response.pricingValue)
                .setDemandSource(task.demandSource)
                .setImpressionId(response.impressionId)
                .setAdvertiserDomain(response.advertiserDomain)
                .setCreativeId(response.creativeId)
                .setCampaignId(response.campaignId)
                .build());
        // The failure text is taken from the fetch failure, so it also covers the replacement
        // failures built above.
        auctionAgent.logger.log("setAuctionResult finished: %s  - ct: [%s] %s", adapter.getCanonicalName(), options.getAdType(),
                fetchResultLocal.isSuccess() ? "success" : "failed: " + fetchResultLocal.getFetchFailure().b);
    }
}
