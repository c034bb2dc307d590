/*
 * Connects the Vungle SDK to the mediation layer for interstitial and rewarded ads. onInit checks
 * the SDK version code and reads the app id; onStart initializes the SDK and settles
 * adapterStarted from its callback. performNetworkFetch loads one placement and returns a future
 * that its VungleAd completes on load success or failure. show plays it, and the play callbacks
 * report impression, click, completion and close to the ad's AdDisplay. Consent set before the SDK
 * starts is kept in gdprConsent and applied once init succeeds.
 */
package unnamed;

import android.Manifest;
import android.text.TextUtils;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.CachedAd;
import com.fyber.fairbid.mediation.abstr.DisplayableFetchResult;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.request.MediationRequest;
import com.fyber.fairbid.sdk.R;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * The Vungle Adapter, compatible with SDK versions 6.3.24+
 */
public class VungleAdapter extends NetworkAdapter {
    /**
     * Fixed lists returned by getPermissions, getActivities and both ad-type getters; both ad
     * types use the same load path.
     */
    public static final List<String> PERMISSIONS = Arrays.asList(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET);
    public static final List<String> ACTIVITIES = Collections.singletonList("com.vungle.warren.ui.VungleActivity");
    public static final EnumSet<Constants.AdType> AD_TYPES = EnumSet.of(Constants.AdType.INTERSTITIAL, Constants.AdType.REWARDED);
    public static final String MARKETING_VERSION = Utils.getValueWithoutInlining("com.vungle.warren.BuildConfig", "VERSION_NAME", "0");

    /**
     * -1 means nothing set yet; only 1 and 0 change the SDK status, so replaying -1 after init
     * does nothing.
     */
    public int gdprConsent = -1;
    public String appId;
    /**
     * Passed to each playAd call; muteAdsOnStart changes it only when it is non-null.
     */
    public AdConfig adConfig;

    /**
     * One placement load: as load callback it completes future, and as CachedAd it plays the
     * placement and relays play events to display.
     */
    public class VungleAd implements CachedAd, LoadAdCallback {
        public final String placementId;
        public final AdDisplay display;
        public final SettableFuture<DisplayableFetchResult> future = SettableFuture.create();
        public final PlayAdCallback playCallback = new PlayAdCallback() {
            // Click, then completion, are reported only when flagged; close is reported every
            // time, last.
            @Override
            public void onAdEnd(String id, boolean completed, boolean isClick) {
                Logger.debug("VungleAdapter - onAdEnd() - id: " + id + " - completed: " + completed + " - isClick: " + isClick);

                if (isClick) {
                    display.reportClick();
                }
                if (completed) {
                    display.reportCompletion();
                }
                display.reportClose();
            }

            // The first start reports an impression; a start for an ad already opened counts as a
            // video resume.
            @Override
            public void onAdStart(String id) {
                Logger.debug("VungleAdapter - onAdStart() - id: " + id);

                if (!display.hasAdBeenOpened()) {
                    display.reportImpression();
                } else {
                    display.reportVideoResume();
                }
            }

            // A play error counts as a close, without click or completion.
            @Override
            public void onError(String id, Throwable cause) {
                Logger.warn("VungleAdapter - onAdEnd() - id: " + id, cause);
                display.reportClose();
            }
        };

        public VungleAd(String placementId, AdDisplay display) {
            this.placementId = placementId;
            this.display = display;
        }

        /**
         * Returns display at once; its events arrive later through playCallback.
         */
        @Override
        public AdDisplay show(MediationRequest request) {
            Logger.debug("VungleAdapter - show()");
            Vungle.playAd(placementId, adConfig, playCallback);
            return display;
        }

        /**
         * Asks the SDK whether the placement can still play instead of relying on the earlier
         * load.
         */
        @Override
        public boolean isAvailable() {
            return Vungle.canPlayAd(placementId);
        }

        /**
         * A load completes the fetch with this ad as the displayable result.
         */
        @Override
        public void onAdLoad(String id) {
            Logger.debug("VungleAdapter - onAdLoad() - id: " + id);
            future.set(new DisplayableFetchResult(this));
        }

        /**
         * A load failure completes the fetch with an exception wrapping the SDK cause.
         */
        @Override
        public void onError(String id, Throwable cause) {
            Logger.warn("VungleAdapter - onError() - id: " + id, cause);
            future.setException(new Exception("Vungle load failed", cause));
        }
    }

    public VungleAdapter() {
    }

    @Override
    public List<String> getActivities() {
        return ACTIVITIES;
    }

    /**
     * True unless isConfigEmpty reports the app_id entry empty.
     */
    @Override
    public boolean areCredentialsAvailable() {
        return !isConfigEmpty("app_id");
    }

    /**
     * Needs appId from onInit; the application context is passed so the SDK is not tied to an
     * activity.
     */
    @Override
    public void onStart() {
        Vungle.init(
            appId,
            getContextReference().getApp().getApplicationContext(),
            new InitCallback() {
                @Override
                public void onSuccess() {
                    Logger.debug("VungleAdapter - onSuccess()");
                    // The adapter counts as initialized from init on, so the stored consent is applied now.
                    setGdprConsent(gdprConsent);
                    // Completing adapterStarted ends the asynchronous start that
                    // isAdapterStartAsync announces.
                    adapterStarted.set(Boolean.TRUE);
                }

                @Override
                public void onError(Throwable throwable) {
                    Logger.warn("VungleAdapter - init onError()", throwable);
                    // Init failure fails the start future with the SDK cause.
                    adapterStarted.setException(new Exception("Vungle init failed", throwable));
                }

                @Override
                public void onAutoCacheAdAvailable(String placementId) {
                    Logger.debug("VungleAdapter - onAutoCacheAdAvailable() - placementId: " + placementId);
                }
            }
        );
    }

    /**
     * True because start completes in the init callback, not when onStart returns.
     */
    @Override
    public boolean isAdapterStartAsync() {
        return true;
    }

    @Override
    public SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions) {
        SettableFuture<DisplayableFetchResult> future = SettableFuture.create();

        fetchOptions.getAdType();

        String placementId = fetchOptions.getNetworkInstanceId();

        // An empty placement id fails the fetch at once without calling the SDK.
        if (TextUtils.isEmpty(placementId)) {
            future.setException(new Exception("Empty placement id"));
            return future;
        }

        Logger.debug("VungleAdapter - performNetworkFetch() - placementId: " + placementId);

        // Each fetch gets its own AdDisplay and VungleAd, so events from one load never reach
        // another.
        AdDisplay adDisplay = new AdDisplay(AdDisplay.newBuilder());
        VungleAd vungleAd = new VungleAd(placementId, adDisplay);

        // The VungleAd receives the load result, so its future is returned; the local future
        // serves only the empty-id case.
        Vungle.loadAd(vungleAd.placementId, vungleAd);

        return vungleAd.future;
    }

    @Override
    public EnumSet<Constants.AdType> getAllAdTypeCapabilities() {
        return AD_TYPES;
    }

    /**
     * Shows the configured app id as stored.
     */
    @Override
    public List<String> getCredentialsInfo() {
        return Collections.singletonList("App ID: " + getConfiguration().getValue("app_id"));
    }

    @Override
    public EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities() {
        return AD_TYPES;
    }

    @Override
    public int getIconResource() {
        return R.drawable.fb_ic_network_vungle;
    }

    @Override
    public int getInstanceNameResource() {
        return R.string.fb_ts_network_instance_placement_reference_id;
    }

    @Override
    public String getMarketingVersion() {
        return MARKETING_VERSION;
    }

    @Override
    public Network getNetwork() {
        return Network.VUNGLE;
    }

    @Override
    public List<String> getPermissions() {
        return PERMISSIONS;
    }

    @Override
    public boolean isOnBoard() {
        return Utils.classExists("com.vungle.warren.Vungle");
    }

    @Override
    public void muteAdsOnStart(boolean muteAds) {
        if (adConfig != null) {
            adConfig.setMuted(muteAds);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    /**
     * Refuses to configure against an SDK whose version code is below 60324 or does not parse as
     * an integer.
     */
    @Override
    public void onInit() throws ConfigurationError {
        try {
            final String versionCodeStr = Utils.getValueWithoutInlining(
                "com.vungle.warren.BuildConfig",
                "VERSION_CODE",
                "0"
            );
            // A value that is not an integer lands in the catch below.
            int versionCode = Integer.parseInt(versionCodeStr);
            final int SUPPORTED_FROM = 60324;
            if (versionCode < SUPPORTED_FROM) {
                Logger.error("VungleAdapter - versions 4.x and 5.x not supported, please update to version 6.3.24+");
                throw new ConfigurationError("Vungle version too low!");
            }
        } catch (NumberFormatException e) {
            Logger.debug("VungleAdapter - checkVersionCode error: ", e.getLocalizedMessage());
            throw new ConfigurationError("Vungle version isn't exists!");
        }

        // Initialize variables from the configuration
        appId = getConfiguration().getValue("app_id");
        // onStart passes appId to init, so an empty one stops configuration here.
        if (TextUtils.isEmpty(appId)) {
            throw new ConfigurationError("Vungle App ID not present.");
        }

        // Vungle SDK logging
        if (Logger.isEnabled()) {
            System.setProperty("log.tag.Vungle", "VERBOSE");
            System.setProperty("log.tag.VungleDevice", "VERBOSE");
            System.setProperty("log.tag.VungleDebug", "VERBOSE");
        }
    }

    /**
     * Before init the value is only stored, whatever it is, and init success replays it;
     * afterwards 1 opts in, 0 opts out and other values are ignored.
     */
    @Override
    public void setGdprConsent(int gdprConsent) {
        Logger.debug("VungleAdapter - setGdprConsent() - " + gdprConsent);
        if (isInitialized()) {
            switch (gdprConsent) {
                case 1:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_IN, "1.0.0");
                    break;
                case 0:
                    Vungle.updateConsentStatus(Vungle.Consent.OPTED_OUT, "1.0.0");
                    break;
            }
        } else {
            Logger.debug("VungleAdapter - setGdprConsent() - Vungle does not support setting the GDPR consent before starting. Keeping it for after start...");
            this.gdprConsent = gdprConsent;
        }
    }
}
