package unnamed;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAdListener;
import com.fyber.fairbid.common.concurrency.AbstractFuture;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;

/**
 * {@link FacebookRewardedVideoListener} forwards Facebook Audience Network rewarded video events
 * to the cached ad and its fetch result.
 */
public final class FacebookRewardedVideoListener implements RewardedVideoAdListener {

    /**
     * Shared with the cached ad. Every callback reports through its adDisplay streams and futures.
     */
    public final FacebookCachedRewardedVideoAd rewardedVideoAd;
    public final SettableFuture<DisplayableFetchResult> fetchResult;

    public FacebookRewardedVideoListener(FacebookCachedRewardedVideoAd rewardedVideoAd,
                                         SettableFuture<DisplayableFetchResult> fetchResult) {
        this.rewardedVideoAd = rewardedVideoAd;
        this.fetchResult = fetchResult;
    }

    /**
     * Called when the rewarded video loads successfully.
     *
     * @param ad the instance of the ad sending the event.
     */
    @Override
    public void onAdLoaded(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onLoad() triggered");
        // Completes the fetch future with the cached ad, so the waiting caller can display it.
        fetchResult.set(new DisplayableFetchResult(rewardedVideoAd));
    }

    /**
     * Called when the rewarded video reports an error; the ad is destroyed and the fetch fails.
     *
     * @param ad    the instance of the ad sending the event.
     * @param error the error that happened. Contains the reason for the failure.
     */
    @Override
    public void onError(Ad ad, AdError error) {
        // Logs the error code and message before any cleanup, so they are recorded even if later
        // steps fail.
        Logger.debug("FacebookCachedRewardedVideoAd - onError() triggered - " + error.getErrorCode() + " - "
                + error.getErrorMessage() + ".");
        // The ad is destroyed before the failure is published, so the failed fetch result never
        // refers to a live ad.
        rewardedVideoAd.ad.destroy();
        fetchResult.set(new DisplayableFetchResult(
                new FetchFailure(FacebookNetworkAdapter.toRequestFailure(error), error.getErrorMessage())));
    }

    /**
     * Called when the rewarded video is displayed on the screen.
     *
     * @param ad The instance of the ad sending the event.
     */
    @Override
    public void onLoggingImpression(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onImpression() triggered");
        // A successful display is reported on impression, not on load.
        rewardedVideoAd.adDisplay.displayEventStream.sendEvent(DisplayResult.SUCCESS);
    }

    /**
     * Called when the rewarded video finishes playing.
     */
    @Override
    public void onRewardedVideoCompleted() {
        Logger.debug("FacebookCachedRewardedVideoAd - onCompletion() triggered");
        // Sets the reward future to TRUE. The close handler only writes FALSE when
        // rewardListener.a.c() returns false.
        rewardedVideoAd.adDisplay.rewardListener.set(Boolean.TRUE);
    }

    /**
     * Called when the rewarded video is closed and no longer displayed on the screen.
     */
    @Override
    public void onRewardedVideoClosed() {
        Logger.debug("FacebookCachedRewardedVideoAd - onClose() triggered");
        AbstractFuture rewardListener = rewardedVideoAd.adDisplay.rewardListener;
        // FALSE is set only when rewardListener.a.c() returns false, so it cannot override that
        // check's outcome.
        if (!rewardListener.a.c()) {
            rewardedVideoAd.adDisplay.rewardListener.set(Boolean.FALSE);
        }
        // The reward future is settled and the ad destroyed before closeListener is signalled.
        rewardedVideoAd.ad.destroy();
        rewardedVideoAd.adDisplay.closeListener.set(Boolean.TRUE);
    }

    /**
     * Called when the rewarded video is clicked.
     *
     * @param ad The instance of the ad sending the event.
     */
    @Override
    public void onAdClicked(Ad ad) {
        Logger.debug("FacebookCachedRewardedVideoAd - onClick() triggered");
        // Every click sends TRUE on the click stream; repeated clicks send repeated events.
        rewardedVideoAd.adDisplay.clickEventStream.sendEvent(Boolean.TRUE);
    }

}
