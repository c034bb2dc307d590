package unnamed;

import android.text.TextUtils;

import com.fyber.fairbid.ads.RequestFailure;
import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchFailure;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.display.NetworkModel;
import com.fyber.fairbid.mediation.pmn.ProgrammaticNetworkAdapter;
import com.fyber.fairbid.mediation.pmn.ProgrammaticSessionInfo;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.fyber.fairbid.sdk.ads.PMNAd;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;
import com.tapjoy.Tapjoy;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Mediation adapter that connects the Tapjoy SDK and serves interstitial and rewarded ads,
 * including programmatic ones that carry auction markup.
 */
public class TapjoyNetworkAdapter extends ProgrammaticNetworkAdapter {
    /**
     * Filled only in onInit from the configured placements. It stays empty when init fails, so
     * every fetch is then rejected as unsupported.
     */
    public final EnumSet<Constants.AdType> configuredAdTypes = EnumSet.noneOf(Constants.AdType.class);
    /**
     * The SDK key from the configuration
     */
    public String sdkKey;
    /**
     * Created on the first setGdprConsent call so the SDK version check runs only once.
     */
    public AtomicBoolean gdprSupported;

    /**
     * Cached after the first successful read and sent with every session info.
     */
    public String userToken;

    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("sdk_key");
    }

    /**
     * @return list of required activities from TJC SDK.
     */
    @Override
    public List<String> getActivities() {
        return Arrays.asList(
                "com.tapjoy.TJAdUnitActivity",
                "com.tapjoy.TJContentActivity");
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL);
    }

    @Override
    public EnumSet<Constants.AdType> getAllProgrammaticAdTypeCapabilities() {
        return EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return configuredAdTypes;
    }

    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("SDK key: " + getConfiguration().getValue("sdk_key"));
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_tapjoy;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_name;
    }

    @Override
    public String getMarketingVersion() {
        return Tapjoy.getVersion();
    }

    /**
     * @return the {@link Network} that represents this adapter.
     */
    @Override
    public Network getNetwork() {
        return Network.TAPJOY;
    }

    /**
     * @return the required Android permissions
     */
    @Override
    public List<String> getPermissions() {
        return Arrays.asList(
                "android.permission.ACCESS_NETWORK_STATE",
                "android.permission.INTERNET");
    }

    /**
     * Reads the Tapjoy user token once and returns it together with the SDK key.
     *
     * @param networkModel
     * @return the session info, or null when the model has no placement id
     */
    @Override
    public ProgrammaticSessionInfo getProgrammaticSessionInfo(NetworkModel networkModel) {
        // A failed or null read leaves the field null, so the next call tries again.
        if (userToken == null) {
            try {
                userToken = Tapjoy.getUserToken();
            } catch (Throwable e) {
                // no token available yet
            }
        }
        // Without a placement id there is no session info and the caller receives null.
        if (!TextUtils.isEmpty(networkModel.getPlacementId())) {
            return new ProgrammaticSessionInfo(sdkKey, userToken);
        }
        return null;
    }

    /**
     * @return true if the TJC SDK is present.
     */
    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.tapjoy.Tapjoy");
    }

    /**
     * Initialize the Tapjoy SDK
     *
     * @throws ConfigurationError
     */
    @Override
    public void onInit() throws ConfigurationError {
        // All checks run before connect, so a bad configuration never starts the SDK.
        if (getContextReference().getApp() == null) {
            throw new ConfigurationError("There is no application context, something "
                    + "went wrong. Tapjoy will not be enabled for this "
                    + "session");
        }

        // if there is no sdk key
        sdkKey = getConfiguration().getValue("sdk_key");
        if (TextUtils.isEmpty(sdkKey)) {
            throw new ConfigurationError("No SDK Key for Tapjoy");
        }

        PlacementIds ids = getConfiguration().getPlacementIds();

        // if there is no placement id
        if (!ids.hasAnyPlacement(Constants.AdType.REWARDED, Constants.AdType.INTERSTITIAL)) {
            throw new ConfigurationError("No placement for Tapjoy");
        }

        // Each ad type is enabled only when it has its own placement. The check above guarantees
        // at least one.
        if (ids.hasAnyPlacement(Constants.AdType.INTERSTITIAL)) {
            configuredAdTypes.add(Constants.AdType.INTERSTITIAL);
        }

        if (ids.hasAnyPlacement(Constants.AdType.REWARDED)) {
            configuredAdTypes.add(Constants.AdType.REWARDED);
        }

        Hashtable<String, Object> tapjoyConnectFlags = new Hashtable<String, Object>();

        // Tapjoy logging follows the mediation logger switch.
        if (Logger.isEnabled()) {
            tapjoyConnectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
            Tapjoy.setDebugEnabled(true);
        }

        // The connection completes asynchronously. Until Tapjoy reports connected, fetches fail
        // with CONFIGURATION_ERROR.
        Tapjoy.connect(getContextReference().getApp(), sdkKey, tapjoyConnectFlags, new ConnectListener());
    }

    /**
     * @return true, to tell the SDK that this initialization procedure runs asynchronously.
     */
    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public void muteAdsOnStart(boolean muted) {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onStart() {
    }

    /**
     * Fetches an ad of the desired ad type {@link Constants.AdType} <p/>
     *
     * @param fetchOptions containing the {@link Constants.AdType} to fetch.
     * @return A future that should be set with {@link DisplayableFetchResult}
     */
    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(final FetchOptions fetchOptions) {
        // Every early return hands back a future that already holds a failure. Only the final path
        // leaves completion to the placement listener.
        final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        // Fetch request
        Constants.AdType adType = fetchOptions.getAdType();
        final boolean isRewarded = adType == Constants.AdType.REWARDED;
        final String placementId = fetchOptions.getNetworkInstanceId();
        final PMNAd pmnAd = fetchOptions.getPMNAd();

        // AdType checking
        if (!configuredAdTypes.contains(adType)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.INTERNAL, "Unsupported Creative Type")));
            return future;
        }

        // Checking if sdk connected
        if (!Tapjoy.isConnected()) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "Not connected to Tapjoy")));
            return future;
        }

        // checking placement ID
        if (TextUtils.isEmpty(placementId)) {
            future.set(new DisplayableFetchResult(new FetchFailure(RequestFailure.CONFIGURATION_ERROR, "No placement found.")));
            return future;
        }

        // Rewarded fetches get the listener that also receives video events.
        TapjoyCachedAd tapjoyCachedAd = new TapjoyCachedAd(future, pmnAd, isRewarded);

        // set the listener
        TJPlacement placement = Tapjoy.getPlacement(placementId, tapjoyCachedAd.rewarded ?
                new VideoPlacementListener(tapjoyCachedAd) :
                new PlacementListener(tapjoyCachedAd));

        placement.setMediationName("heyzap");
        placement.setAdapterVersion("1.0");
        tapjoyCachedAd.placement = placement;

        // we will use this keys to set auction data
        HashMap<String, String> keys = null;
        // Auction data is attached only when the markup parses as JSON and both "id" and
        // "ext_data" are non-empty; optString gives "" for a missing key. For example,
        // {"id":"a1","ext_data":"x"} yields keys id=a1 and ext_data=x. Any other markup requests
        // content without auction data.
        if (tapjoyCachedAd.pmnAd != null) {
            String markup = tapjoyCachedAd.pmnAd.getMarkup();
            JSONObject markupJson = null;
            try {
                markupJson = new JSONObject(markup);
            } catch (Throwable e) {
                // markup is no JSON, so there is no auction data
            }
            if (markupJson != null) {
                String id = markupJson.optString("id");
                String extData = markupJson.optString("ext_data");
                if (!TextUtils.isEmpty(extData) && !TextUtils.isEmpty(id)) {
                    keys = new HashMap<>();
                    keys.put("id", id);
                    keys.put("ext_data", extData);
                }
            }
        }
        if (keys != null) {
            // the auction data is attached to the placement before the request
            placement.setAuctionData(keys);
        }
        // Everything is set, this will request a new ad.
        placement.requestContent();

        // This is the same future created above, so the listener completes what the caller
        // receives.
        return tapjoyCachedAd.future;
    }

    /**
     * Passes the GDPR consent to Tapjoy when the SDK version supports it.
     *
     * @param tapJoyGdprConsent consent value
     */
    @Override
    public void setGdprConsent(int tapJoyGdprConsent) {
        Logger.debug(String.format(Locale.ENGLISH, "Tapjoy SDK v%s called with gdprConsent = %s", Tapjoy.getVersion(), tapJoyGdprConsent));

        // The version result is computed once and reused by later calls.
        if (gdprSupported == null) {
            gdprSupported = new AtomicBoolean(false);
            gdprSupported.set(Utils.isSemVersionEqualOrGreaterThan(Tapjoy.getVersion(), "12.6.0"));
        }

        // a value of -1 is not passed on to Tapjoy
        if (gdprSupported.get()) {
            // -1 means there is no consent value, so nothing is sent to Tapjoy.
            if (tapJoyGdprConsent != -1) {
                Tapjoy.getPrivacyPolicy().setUserConsent(Integer.toString(tapJoyGdprConsent));
            }
        } else {
            Logger.warn(String.format(Locale.ENGLISH, "This version of Tapjoy SDK - v%s - is not supporting GDPR or contains deprecated methods.\n" +
                    "Please update to 12.6.0+", Tapjoy.getVersion()));
        }
    }

    public class ConnectListener implements TJConnectListener {
        @Override
        public void onConnectFailure() {
        }

        @Override
        public void onConnectSuccess() {
        }
    }

    /**
     * Placement listener for interstitial ads.
     */
    public class PlacementListener implements TJPlacementListener {

        public TapjoyCachedAd adapterFetch;

        public PlacementListener(TapjoyCachedAd adapterFetch) {
            this.adapterFetch = adapterFetch;
        }
    }

    /**
     * Placement and video listener for rewarded ads.
     */
    public class VideoPlacementListener implements TJPlacementListener, TJVideoListener {

        public TapjoyCachedAd adapterFetch;
        public boolean rewardGranted = false;

        public VideoPlacementListener(TapjoyCachedAd adapterFetch) {
            this.adapterFetch = adapterFetch;
        }

    }

    /**
     * Represents an Ad that has already been fetched, and can be immediately
     * displayed.
     */
    public class TapjoyCachedAd implements CachedAd {
        public TJPlacement placement;
        public SettableFuture<DisplayableFetchResult> future;
        public AdDisplay adDisplay;
        public PMNAd pmnAd;
        public boolean rewarded;

        public TapjoyCachedAd(SettableFuture<DisplayableFetchResult> future, PMNAd pmnAd, boolean isRewarded) {
            this.future = future;
            this.pmnAd = pmnAd;
            this.rewarded = isRewarded;
        }

        /**
         * Returns whether the placement contains and ad that is ready to get showed
         *
         * @return true or false
         */
        @Override
        public boolean isAvailable() {
            return placement.isContentAvailable();
        }

        @Override
        public AdDisplay show(final MediationRequest mediationRequest) {
            // Each call creates a new display. Its event stream reports the outcome after the
            // UI-thread task runs.
            adDisplay = new AdDisplay(AdDisplay.newBuilder());

            // Showing runs on the UI thread, so this method returns before the ad is shown.
            uiThreadExecutorService.submit(new Runnable() {

                @Override
                public void run() {
                    showWhenReady();
                }
            });

            return adDisplay;
        }

        /**
         * Shows when the content is available
         */
        private void showWhenReady() {
            // Both checks report NOT_READY on the returned display instead of throwing.
            if (placement == null) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("Tapjoy ad is null. Load the ad first.");
                return;
            }

            if (!placement.isContentAvailable()) {
                adDisplay.displayEventStream.sendEvent(DisplayResult.NOT_READY);
                Logger.error("No content available for Tapjoy. Ad will not be displayed.");
                return;
            }

            // Tapjoy ad is ready and available, show it!
            placement.showContent();
        }
    }
}
