/*
 * When run, creates an InMobi banner for one pending request and starts loading it inside a new
 * FrameLayout. The banner and the container are stored on the request. If there is no foreground
 * activity, the future is completed at once with a configuration failure. Otherwise, nothing here
 * completes the future: load results go to the BannerListener built from the adapter. The banner
 * is sized at 728x90 dp on tablets and 320x50 dp otherwise, converted to pixels.
 */
package unnamed;

import android.app.Activity;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.inmobi.ads.InMobiBanner;

public final class InMobiBannerLoader implements Runnable {
    public final InMobiBannerAdapter.BannerRequest request;
    public final SettableFuture future;

    @Override
    public final void run() {
        // The context reference comes from the adapter that owns this request.
        ContextReference contextReference = InMobiBannerAdapter.getContextReference(this.request.outer);

        Checks.checkNotNull(contextReference, "contextReference");

        Activity activity = contextReference.getForegroundActivity();

        if (activity == null) {
            // Without an activity no banner can be built, so the request fails with a "No
            // Activity" configuration error.
            this.future.set(new DisplayableFetchResult(
                    new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No Activity")));

        } else {
            InMobiBanner inMobiBanner = new InMobiBanner(activity, this.request.placementId);

            inMobiBanner.setExtras(this.request.outer.extras);

            // The banner and its container are stored on the request so they stay reachable after
            // this runnable returns.
            this.request.banner = inMobiBanner;

            FrameLayout frameLayout = new FrameLayout(activity);

            this.request.container = frameLayout;

            // Android rejects addView for a child that already has a parent, so any existing
            // parent is detached first.
            ViewManager viewManager = (ViewManager) inMobiBanner.getParent();

            if (viewManager != null) {
                viewManager.removeView(inMobiBanner);
            }

            FrameLayout.LayoutParams layoutParams;

            // The fixed dp sizes are converted with the activity's density; on a 2x screen, 320x50
            // dp becomes 640x100 px.
            if (Utils.isTablet(activity)) {
                layoutParams = new FrameLayout.LayoutParams(
                        Utils.dpToPx(activity, 728),
                        Utils.dpToPx(activity, 90));

            } else {
                layoutParams = new FrameLayout.LayoutParams(
                        Utils.dpToPx(activity, 320),
                        Utils.dpToPx(activity, 50));
            }

            frameLayout.addView(inMobiBanner, layoutParams);

            InMobiBannerAdapter.BannerRequest bannerRequest = this.request;

            // The listener is an inner class of the adapter instance, and it receives both tags
            // plus the container.
            inMobiBanner.setListener(bannerRequest.outer.new BannerListener(
                    bannerRequest.listenerTag, frameLayout, bannerRequest.callbackTag));

            // Auto refresh is turned off, so each request makes exactly one load call.
            inMobiBanner.setEnableAutoRefresh(false);
            inMobiBanner.load(activity);
        }
    }

    public InMobiBannerLoader(InMobiBannerAdapter.BannerRequest request, SettableFuture future) {
        this.request = request;
        this.future = future;
    }
}
