/*
 * Handles the finished waterfall request for one ad placement. On an error, it emits a failed
 * display event and tracks the waterfall with no result. On success, it stamps the result with the
 * request time and clears the parser's cached placement. When r.d() returns true, it shows the ad
 * through the winning network adapter, publishes the display and attaches listeners for its
 * outcome and its close. When r.d() is false and the request was not cancelled, it reports a
 * no-fill failure. onDisplayFinished then either records the impression or, when auto fetch
 * applies, asks for a replacement ad.
 */
package unnamed;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.ads.rewarded.RewardedOptions;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.NetworkResult;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;
import com.fyber.fairbid.sdk.placements.WaterfallAuditResult;

import java.util.Date;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class MediationWaterfallCallback extends AdapterInitializer.AsyncTask2<WaterfallAuditResult> {

    /**
     * Supplies the event stream, executor, configuration and endpoint requester used by the steps
     * below.
     */
    public final MediationManager manager;

    public final Constants.AdType adType;
    public final int placementId;
    /**
     * Copied onto the waterfall result before any other handling of a successful response.
     */
    public final long requestTime;
    /**
     * Optional; when set, it is applied to the request before the ad is shown.
     */
    public final RewardedOptions rewardedOptions;
    public final MediationConfig config;

    public MediationWaterfallCallback(
            MediationManager mediatonManager,
            ListenableFuture taskScheduler,
            MediationConfig config,

            Constants.AdType adType, int placementId,
            long requestTime,
            RewardedOptions rewardedOptions) {
        super(taskScheduler);

        this.manager = mediatonManager;

        this.config = config;

        this.adType = adType;
        this.placementId = placementId;
        this.requestTime = requestTime;
        this.rewardedOptions = rewardedOptions;
    }

    @Override
    public void onWaterfallResult(WaterfallAuditResult r, Exception error) {
        final MediateResponseParser parser = config.getMediateResponseParser();

        if (error != null) {
            Logger.error("MediationManager - Mediation Failed", error);
            DisplayResult result = new DisplayResult(
                    new DisplayResult.Error(
                            DisplayResult.ErrorType.REQUEST_ERROR,
                            error.getMessage(),
                            RequestFailure.UNKNOWN
                    )
            );
            manager.adLifecycleEventStream.eventStream.sendEvent(
                    new AdLifecycleEventStream.DisplayEvent(adType, placementId, result));

            // The error path tracks every ad type, banners included, with a null result.
            AnalyticsReporter.getInstance().trackWaterfall(adType, placementId, null);
        } else {
            r.h = requestTime;

            // Clear the cached placement from the parser
            parser.removeCachedPlacement(placementId, adType);

            Logger.info("MediationManager - got waterfall result");

            MediationRequest request = r.b;

            if (rewardedOptions != null) {
                request.setRewardedOptions(rewardedOptions);
            }

            // Event Tracking - Waterfall
            if (adType != Constants.AdType.BANNER) {
                // On success, banners are left out of waterfall tracking.
                AnalyticsReporter.getInstance().trackWaterfall(adType, placementId, r);
            }

            if (r.d()) {
                Logger.info("MediationManager - waterfall has a fill");

                NetworkResult result = r.e;
                Logger.info(String.format("Winner - Network: %s", result.getNetworkAdapter().getMarketingName()));

                Logger.info("MediationManager - calling network show on adapter: " + result.getNetworkAdapter());

                // Event Tracking - Waterfall Winner
                if (!request.isRefresh()) {
                    // Only requests that are not refreshes send the winner event 2301.
                    AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                    AnalyticsEvent winnerEvent = reporter.withWaterfallResult(reporter.eventFactory.createEvent(2301, 1), r);
                    reporter.eventSender.send(winnerEvent);
                }

                final NetworkModel networkModel = result.getNetworkModel();

                AdDisplay adDisplay = result.getNetworkAdapter()
                        .show(request, networkModel.g, networkModel.getPlacementId());
                manager.a(parser, adDisplay, adType);

                request.addDisplay(adDisplay);

                manager.adLifecycleEventStream.eventStream.sendEvent(
                        new AdLifecycleEventStream.DisplayEvent(r, adDisplay));

                // Handle the outcome of the ad display
                adDisplay.adDisplayedListener.addListener(
                        (displayed, error2) ->
                                onDisplayFinished(
                                        placementId,
                                        networkModel,
                                        request,
                                        adType,
                                        result,
                                        parser,
                                        displayed,
                                        error2
                                ),
                        manager.executorService
                );

                // Report invalidated fills, if any
                try {
                    // A failure here is only logged and does not stop the auto fetch hookup below.
                    parser.reportInvalidatedFills(adType, manager.adLifecycleEventStream);
                } catch (ExecutionException | InterruptedException e) {
                    Logger.error("Could not report invalidated fills", e);
                }

                // If auto fetch is enabled, request a new ad once the current one is closed
                if (Utils.shouldAutofetch(manager.adsConfig, adType)) {
                    // On the manager's executor, the close of this ad triggers requestAutoRefill
                    // with the request just shown.
                    adDisplay.closeListener.addListener(
                            () -> requestAutoRefill(request),
                            manager.executorService);
                }
            } else {
                // A cancelled request gets no failure report at all.
                if (!request.isCancelled()) {
                    DisplayResult result = new DisplayResult(
                            new DisplayResult.Error(
                                    DisplayResult.ErrorType.REQUEST_ERROR,
                                    "No fill for this request",
                                    RequestFailure.NO_FILL));
                    // The request's own failure callback fires for every no-fill that was not
                    // cancelled; only the lifecycle event below is filtered.
                    request.sendDisplayFailed(result);

                    // Skipped only for banner refreshes. A refreshing banner sends no event, while
                    // a first banner request or a refresh of any other type does.
                    if (!request.isRefresh() || adType != Constants.AdType.BANNER) {
                        manager.adLifecycleEventStream.eventStream.sendEvent(
                                new AdLifecycleEventStream.DisplayEvent(
                                        adType,
                                        placementId,
                                        result
                                )
                        );
                    }
                }
            }

        }
    }

    // Records the impression when the ad was shown, otherwise requests a new ad if auto fetch is enabled
    private void onDisplayFinished(int placementId,
                                   NetworkModel networkModel,
                                   MediationRequest request,
                                   Constants.AdType adType,
                                   NetworkResult result,
                                   MediateResponseParser parser,
                                   Boolean displayed,
                                   Throwable error) {
        // A null or false displayed value takes the auto fetch branch instead.
        if (displayed == Boolean.TRUE) {
            MediateEndpointRequester endpointRequester = manager.mediateEndpointRequester;
            // Wraps the endpoint task in a RetryScheduler with the given backoff values, run on
            // the endpoint requester's executor.
            RetryScheduler retryScheduler = new RetryScheduler(
                    new MediateEndpointTask(endpointRequester),
                    new RetryScheduler.Backoff(2.0, 4L, TimeUnit.SECONDS),
                    endpointRequester.executorService);
            // Start the endpoint task right away
            synchronized (retryScheduler) {
                retryScheduler.schedule(0, TimeUnit.SECONDS);
            }

            ImpressionsStore impressionsStore = manager.mediateEndpointRequester.impressionsStore;
            int adUnitId = networkModel.h;
            int networkId = networkModel.b;
            long insert;
            // Locking the store serializes inserts from code that also locks it. The database is
            // opened for this insert and closed in finally, even when the insert throws.
            synchronized (impressionsStore) {
                SQLiteDatabase database = null;
                try {
                    database = impressionsStore.databaseHelper.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("placement_id", Integer.valueOf(placementId));
                    values.put("ad_unit_id", Integer.valueOf(adUnitId));
                    values.put("network_id", Integer.valueOf(networkId));
                    // Whole seconds since the epoch; for example, 5,500 ms is stored as 5.
                    values.put("timestamp", Long.valueOf(new Date().getTime() / 1000L));
                    // SQLiteDatabase.insert returns the new row id, or -1 on error; both catch
                    // blocks also set -1.
                    insert = database.insert("past_impressions", null, values);
                } catch (SQLiteException e) {
                    Logger.error("SQLiteException when inserting in the database", e);
                    insert = -1L;
                } catch (RuntimeException e) {
                    Logger.error("RuntimeException when inserting in the database", e);
                    insert = -1L;
                } finally {
                    if (database != null) {
                        database.close();
                    }
                }
            }
            // Marked updated only for a positive row id, so a failed insert leaves it false.
            request.setImpressionStoreUpdated(insert > 0L);

            // Banner refreshes also send event 2420 with the request, the network and the refresh
            // interval.
            if (request.isRefresh() && Constants.AdType.BANNER == adType) {
                AnalyticsReporter reporter = AnalyticsReporter.getInstance();
                AnalyticsEvent refreshEvent = reporter.eventFactory.createEvent(2420, 1);
                refreshEvent.requestInfo = reporter.describeRequest(request);
                refreshEvent.networkInfo = reporter.describeNetwork(result.getNetworkModel());
                Integer refreshInterval = request.getBannerRefreshInterval();
                refreshEvent.details.put("refresh_interval", refreshInterval);
                reporter.eventSender.send(refreshEvent);
            }
        } else if (Utils.shouldAutofetch(manager.adsConfig, adType)) {
            // Report invalidated fills, if any
            try {
                parser.reportInvalidatedFills(adType, manager.adLifecycleEventStream);
            } catch (ExecutionException | InterruptedException e) {
                Logger.error("Could not report invalidated fills", e);
            }

            // When the ad was not displayed and auto fetch applies, invalidated fills are reported
            // first. A copy of the request, marked as an auto request, is then passed to
            // manager.b.
            MediationRequest clonedRequest = new MediationRequest(request);
            clonedRequest.setAutoRequest();
            manager.b(clonedRequest);
        }
    }

    /**
     * Runs after the shown ad closes. It builds a MediationRequest from the old one, marks it as
     * automatic and passes it to manager.b.
     */
    private void requestAutoRefill(MediationRequest request) {
        final MediationRequest clonedRequest = new MediationRequest(request);
        clonedRequest.setAutoRequest();
        manager.b(clonedRequest);
    }

}
