/*
 * Connects a marketplace ad SDK to the mediation framework's NetworkAdapter for interstitial,
 * rewarded and banner ads. The constructor creates one SDK instance. performNetworkFetch reads the
 * auction response from the fetch options and starts an SDK fetch with a callback chosen by ad
 * type, then returns a future that it does not complete itself. The inner wrapper classes hold
 * loaded SDK ad instances as CachedAd. Their show() builds a fresh AdDisplay and turns SDK
 * listener events into display, click, close and reward signals. Banners are built on the UI
 * thread from the foreground activity and placed inside a FrameLayout subclass that centers and
 * sizes its content.
 */
package network.fyber.vamp;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.banner.BannerWrapper;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import unnamed.BannerListener;
import unnamed.BannerLoadCallback;
import unnamed.BannerAdInstance;
import unnamed.InterstitialAdInstance;
import unnamed.InterstitialFetchListener;
import unnamed.InterstitialListener;
import unnamed.LoadFailureReason;
import unnamed.MarketplaceSdk;
import unnamed.MarketplaceSettings;
import unnamed.PayloadEntry;
import unnamed.RewardedAdInstance;
import unnamed.RewardedListener;
import unnamed.RewardedLoadCallback;
import unnamed.ShowError;

public class VampAdapter extends NetworkAdapter {

    /**
     * The single SDK instance, created in the constructor; every fetch in performNetworkFetch goes
     * through it.
     */
    public final MarketplaceSdk marketplace;

    public VampAdapter(@NonNull ContextReference contextReference) {
        super();

        // Built from the application context, a settings singleton, the same version string that
        // getMarketingVersion returns, and the framework's logging flag, so SDK logging follows
        // Logger.isEnabled().
        marketplace = MarketplaceSdk.create(contextReference.getApp(),
                MarketplaceSettings.Holder.INSTANCE,
                "3.7.0",
                Logger.isEnabled());

        Logger.debug("VampAdapter - Starting Fyber Marketplace...");
    }

    @NonNull
    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        // Lists the same three types as getAllAdTypeCapabilities, so the configured set and the
        // full set match.
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @NonNull
    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED, Constants.AdType.BANNER);
    }

    @Override
    public void setGdprConsent(int consent) {

    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(@NonNull FetchOptions options) {
        // The fetch options must carry an auction response, because its JSON and extras map are
        // read at once and passed unchanged to the SDK fetch.
        PayloadEntry payloadEntry = options.getVampAuctionResponse();
        JSONObject rawJson = payloadEntry.jsonData;
        Map<String, String> payload = payloadEntry.extras;

        AdDisplay adDisplay = new AdDisplay(AdDisplay.newBuilder());
        SettableFuture<DisplayableFetchResult> fetchResult = SettableFuture.create();
        // The SDK takes the placement id as a string, so an id of 42 becomes "42".
        String placementId = String.valueOf(options.getPlacement().getId());

        // the load callbacks complete fetchResult once the marketplace answers
        switch (options.getAdType()) {
            // Any ad type other than the three below only logs an error; no fetch starts and
            // nothing here completes the returned future.
            default:
                Logger.error("VampAdapter - ¯\\_(ツ)_/¯");
                break;
            case INTERSTITIAL:
                // The three branches differ only in the callback type, and each gets this adapter
                // and the same future.
                marketplace.fetch(placementId, rawJson, payload, new InterstitialFetchListener(this, fetchResult));
                break;
            case REWARDED:
                marketplace.fetch(placementId, rawJson, payload, new RewardedLoadCallback(this, fetchResult));
                break;
            case BANNER:
                marketplace.fetch(placementId, rawJson, payload, new BannerLoadCallback(this, fetchResult));
                break;
        }

        // Returned before the SDK answers, so callers must wait on the future for the fetch
        // result.
        return fetchResult;
    }

    @Override
    public void onInit() {
        Logger.debug("VampAdapter - Fyber - onInit");
    }

    @Override
    public void onStart() {

    }

    @Override
    public boolean isOnBoard() {
        // Fixed at true, with no runtime check; areCredentialsAvailable below also returns true
        // with no check.
        return true;
    }

    @Override
    public String getMarketingVersion() {
        return "3.7.0";
    }

    @Override
    public boolean areCredentialsAvailable() {
        return true;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.emptyList();
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back presses unconsumed by this adapter.
        return false;
    }

    @Override
    public List<String> getActivities() {
        // Fully qualified names of the activities this adapter reports to the framework.
        return Arrays.asList("com.fyber.inneractive.sdk.activities.InneractiveInternalBrowserActivity",
                "com.fyber.inneractive.sdk.activities.InneractiveRichMediaVideoPlayerActivityCore",
                "com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity");
    }

    @Override
    public List<String> getPermissions() {
        return Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET);
    }

    @Override
    public void muteAdsOnStart(boolean mute) {

    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_default;
    }

    @Override
    public Network getNetwork() {
        return Network.FYBERMARKETPLACE;
    }

    // every marketplace load failure is reported as unknown
    public static RequestFailure toRequestFailure(VampAdapter adapter, LoadFailureReason reason) {
        // The listed cases fall through to default, so each of them, for example
        // FAILED_TO_PARSE_AD_CONTENT, yields UNKNOWN; mapping a reason differently needs its own
        // return statement.
        switch (reason) {
            case FAILED_TO_LOAD_AD:
            case UNSUPPORTED_AD_TYPE:
            case FMP_NOT_READY_TO_LOAD_ADS:
            case FAILED_TO_PARSE_AD_CONTENT:
            default:
                return RequestFailure.UNKNOWN;
        }
    }

    /**
     * A non-static inner class, so show() can call the enclosing adapter's getContextReference().
     */
    public class InterstitialAd2 implements CachedAd {

        /**
         * Reassigned on every show call, and the listener callbacks read this field when they fire
         * rather than the value it held when show was called.
         */
        public AdDisplay display;

        @NonNull
        public final InterstitialAdInstance ad;

        public InterstitialAd2(@NonNull InterstitialAdInstance ad) {
            this.ad = ad;
        }

        @Override
        public boolean isAvailable() {
            // Availability is decided by the SDK instance, not cached here.
            return ad.isAvailable();
        }

        @NonNull
        @Override
        public AdDisplay show(@NonNull MediationRequest mediationRequest) {
            ContextReference contextReference = getContextReference();
            // The ad is shown with the application context, not with an activity.
            Context context = contextReference.getApp();
            display = new AdDisplay(AdDisplay.newBuilder());

            // Shown sends SUCCESS on the display stream, a show error sends an INTERNAL_ERROR
            // result, a click sends true on the click stream, and a close sets the close listener.
            ad.show(context, new InterstitialListener() {
                @Override
                public void onShown() {
                    display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
                }

                @Override
                public void onShowError(ShowError showError) {
                    // The SDK's ShowError detail is dropped, and the result always has the
                    // INTERNAL_ERROR type and a fixed message.
                    DisplayResult.Error error = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
                            "The marketplace failed to show the interstitial", null);
                    display.displayEventStream.sendEvent(new DisplayResult(error));
                }

                @Override
                public void onClicked() {
                    display.clickEventStream.sendEvent(true);
                }

                @Override
                public void onClosed() {
                    display.closeListener.set(true);
                }
            });

            // Returned at once; the outcome arrives later through the display's streams and
            // listeners.
            return display;
        }
    }

    /**
     * Follows the same show flow as InterstitialAd2, plus a reward signal.
     */
    public class RewardedAd implements CachedAd {

        public AdDisplay display;

        @NonNull
        public final RewardedAdInstance ad;

        public RewardedAd(@NonNull RewardedAdInstance ad) {
            this.ad = ad;
        }

        @Override
        public boolean isAvailable() {
            return ad.isAvailable();
        }

        @NonNull
        @Override
        public AdDisplay show(@NonNull MediationRequest mediationRequest) {
            ContextReference contextReference = getContextReference();
            Context context = contextReference.getApp();
            display = new AdDisplay(AdDisplay.newBuilder());

            ad.show(context, new RewardedListener() {
                @Override
                public void onShown() {
                    display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
                }

                @Override
                public void onShowError(ShowError showError) {
                    DisplayResult.Error error = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
                            "The marketplace failed to show the rewarded ad", null);
                    display.displayEventStream.sendEvent(new DisplayResult(error));
                }

                @Override
                public void onClicked() {
                    display.clickEventStream.sendEvent(true);
                }

                @Override
                public void onClosed() {
                    display.closeListener.set(true);
                }

                @Override
                public void onRewarded() {
                    // The reward is signalled separately from close, so a rewarded show can set
                    // both rewardListener and closeListener.
                    display.rewardListener.set(true);
                }
            });

            return display;
        }
    }

    /**
     * Serves both as the banner view provider for the framework (view, size, refresh) and as the
     * cached ad that show() displays.
     */
    public class BannerAd implements BannerWrapper, CachedAd {

        @NonNull
        public final BannerAdInstance banner;

        /**
         * Stays null until loadBanner finds a foreground activity, so getRealBannerView returns
         * null before then or when no activity was present.
         */
        public BannerView2 bannerView;
        public OnSizeChangeListener sizeChangeListener;
        public AdDisplay display;

        public BannerAd(@NonNull BannerAdInstance banner) {
            this.banner = banner;
        }

        @Override
        public View getRealBannerView() {
            return bannerView;
        }

        @Override
        public boolean isUsingFullWidth() {
            return true;
        }

        @Override
        public void setSizeChangeListener(OnSizeChangeListener sizeChangeListener) {
            this.sizeChangeListener = sizeChangeListener;
        }

        @Override
        public int getAdHeight() {
            // Width and height come straight from the SDK banner instance, not from bannerView's
            // measured size.
            return banner.getHeight();
        }

        @Override
        public int getAdWidth() {
            return banner.getWidth();
        }

        @Override
        public boolean canRefresh() {
            return banner.isRefreshable();
        }

        @Override
        public boolean isAvailable() {
            // Always true, unlike the full-screen wrappers, which ask the SDK instance.
            return true;
        }

        /**
         * Runs on the UI thread through show(), and relies on show() having assigned display
         * before scheduling it.
         */
        private void loadBanner() {
            ContextReference ref = getContextReference();
            // The banner view is built from the foreground activity rather than the application
            // context.
            Activity activity = ref.getForegroundActivity();

            if (activity != null) {
                bannerView = new BannerView2(activity);
                bannerView.setContentDescription("FmpNetwork_Banner");
                // This wrapper is sent as a display result before the SDK attaches, so the
                // framework can fetch the view; an onShown SUCCESS may follow later on the same
                // stream.
                display.displayEventStream.sendEvent(new DisplayResult(this));

                banner.attach(bannerView, new BannerListener() {
                    @Override
                    public void onShown() {
                        display.displayEventStream.sendEvent(DisplayResult.SUCCESS);
                    }

                    @Override
                    public void onSizeChanged(int width, int height) {
                        // Forwards SDK size changes to whatever listener the framework registered
                        // through setSizeChangeListener.
                        sizeChangeListener.onSizeChange(width, height);
                    }

                    @Override
                    public void onClicked() {
                        display.clickEventStream.sendEvent(true);
                    }
                });
            } else {
                // With no foreground activity, only an error is sent; no view is built and no SDK
                // attach happens.
                DisplayResult.Error error = new DisplayResult.Error(DisplayResult.ErrorType.INTERNAL_ERROR,
                        "There's no foreground activity to show the banner", null);
                display.displayEventStream.sendEvent(new DisplayResult(error));
            }
        }

        @Override
        public boolean destroyBanner(boolean immediate) {
            // The immediate flag is not read; the SDK banner is destroyed and true is returned
            // every time.
            banner.destroy();
            return true;
        }

        @NonNull
        @Override
        public AdDisplay show(@NonNull MediationRequest mediationRequest) {
            // Assigned before the UI-thread task is queued, so loadBanner writes to this same
            // display object.
            display = new AdDisplay(AdDisplay.newBuilder());
            // the view is attached on the UI thread; this wrapper is reported as the display result
            uiThreadExecutorService.execute(this::loadBanner);

            // The wrapper is sent by loadBanner once bannerView is built.

            return display;
        }
    }

    // keeps its children centered
    public static class BannerView2 extends FrameLayout {

        public BannerView2(Context context) {
            super(context);
        }

        @Override
        public ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
            // ViewGroup calls this when a child is added with params that are not FrameLayout
            // params, and gravity is forced to CENTER on the converted params; children added with
            // FrameLayout params keep their own gravity.
            LayoutParams lp = (LayoutParams) super.generateLayoutParams(p);
            lp.gravity = Gravity.CENTER;
            return lp;
        }

        @Override
        public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
            // Sizes are read whatever the spec mode is, so a width of 1080 with AT_MOST and a
            // height of 150 with AT_MOST are both measured as EXACTLY, giving 1080 by 150.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            // A height of zero, such as an UNSPECIFIED spec of size 0, skips the forced sizing so
            // the children's own heights decide.
            if (height > 0) {
                // measure the view to exactly the given width and height
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            } else {
                // no height given, measure with the original specs
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
