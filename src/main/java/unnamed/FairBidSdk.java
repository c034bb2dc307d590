package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import com.fyber.fairbid.common.concurrency.ExecutorPool;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.DeviceInfo;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.sdk.testsuite.TestSuiteActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Entry point of the FairBid SDK: creates the singleton, starts the SDK and presents the Test
 * Suite.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public final class FairBidSdk {

    /**
     * The version of this FairBid SDK.
     */
    public static final String SDK_VERSION = "3.7.0";

    /**
     * Mutable settings of the SDK.
     */
    public static final Settings settings = new Settings();

    /**
     * The singleton instance of this SDK.
     */
    public static FairBidSdk instance;

    public final Components dependencies;

    /**
     * The Device Info component.
     */
    public final DeviceInfo deviceInfo;

    /**
     * This flag indicates whether this SDK has been started or not.
     * This is evaluated by the {@link #isStarted()} method.
     */
    public boolean started = false;

    /**
     * The Utils component.
     */
    public final Utils utils;

    // Writes appId into the shared static settings, so constructing another instance replaces the
    // publisher id that every caller sees.
    public FairBidSdk(String appId) {
        settings.publisherId = appId;
        this.dependencies = Components.INSTANCE;
        this.deviceInfo = dependencies.getDeviceInfo();
        this.utils = dependencies.getUtils();
    }

    /**
     * Creates the singleton instance of the FairBid SDK, if it does not exist yet.
     *
     * @param appId The id of your FairBid account.
     * @return the {@link FairBidSdk} instance.
     */
    public synchronized static FairBidSdk start(String appId) {
        // Only the first call creates the instance; later calls return it unchanged and ignore
        // their appId.
        if (!isInstantiated()) {
            instance = new FairBidSdk(appId);
        }
        return instance;
    }

    /**
     * Start the {@link TestSuiteActivity} Activity, which provides information about every
     * currently supported and integrated SDK.
     *
     * @param activity from where to launch the Activity.
     */
    public static void showTestSuite(Activity activity) {
        // Toast has to be shown from the UI thread, so it is posted through runOnUiThread in case
        // this is called from another thread.
        if (!FairBidSdk.isStarted()) {
            Logger.warn("You need to start the SDK before presenting the Test Suite");
            activity.runOnUiThread(() -> Toast.makeText(activity,
                    "You need to start the SDK before presenting the Test Suite", Toast.LENGTH_LONG)
                    .show());
            return;
        }
        // Starting an Activity that is not declared in the manifest throws
        // ActivityNotFoundException, so the launch is guarded by this check.
        if (!Utils.activityExistsInPackage(activity, TestSuiteActivity.class)) {
            Logger.error("You need to add the test activity manifest to your " +
                    "AndroidManifest.xml: <activity android:name=\"com.fairBid.sdk.ads" +
                    ".MediationTestActivity\" />");
        } else {
            activity.startActivity(new Intent(activity, TestSuiteActivity.class));
        }
    }

    /**
     * Checks if the {@link FairBidSdk} was started.
     *
     * @return true if the {@link FairBidSdk} was started successfully, false otherwise.
     */
    public static boolean isStarted() {
        // A fatal error disables the SDK even after it has started successfully.
        return isInstantiated() && instance.started && !settings.fatalError;
    }

    /**
     * Checking if the {@link FairBidSdk} is started, logging a warning if it isn't.
     *
     * @return true if the Fair Bid SDK is started, false otherwise.
     */
    public static boolean checkStarted() {
        if (!isStarted()) {
            Logger.warn("FairBid needs to be started. Call FairBid.start(\'<publisher_id>\', " +
                    "activity) from either the onCreate or onResume methods in your Activity.");
        }
        return isStarted();
    }

    /**
     * Disable the auto requesting for all Ad Networks.
     *
     * @return the {@link FairBidSdk} instance having performed the requested operation.
     */
    public FairBidSdk disableAutoRequest() {
        // Auto request can only be turned off before the SDK starts; after that this is a no-op
        // that still returns this.
        if (!isStarted()) {
            settings.autoRequest = false;
        }
        return this;
    }

    /**
     * Checks whether an instance of this sdk exists or not.
     *
     * @return true in case an instance of this sdk already exists.
     */
    public static boolean isInstantiated() {
        return instance != null;
    }

    /**
     * Sets the system level components for this SDK and configures its initial parameters.
     * On success the started flag is set, otherwise the SDK is marked as being in a fatal state.
     *
     * @param activity The property that provides the context to set up the SDK with the proper
     *                 resources.
     */
    public synchronized void startSdk(Activity activity) {

        // This reduces to "not started and not fatal", so calls after a success or after a fatal
        // error do nothing. It reads the singleton's flag, not this object's.
        if (!(instance.started && !settings.fatalError) && !settings.fatalError) {

            try {
                // Adapters are initialized before the compliance checks, so this runs even when
                // those checks later mark the SDK fatal.
                AdapterInitializer.initialize(activity, ExecutorPool.getInstance());

                //Verify SDK requirements compliance.
                boolean isSdkCompliant = true;
                boolean permissionsExist = utils.packageHasPermissions(activity, new ArrayList<>
                        (Arrays.asList(Constants.REQUIRED_PERMISSIONS)));
                if (!permissionsExist) {
                    isSdkCompliant = false;
                    Logger.error("FairBid not started! You must add the following permissions to " +
                            "your AndroidManifest.xml <uses-permission android:name=\"android" +
                            ".permission.INTERNET\" /><uses-permission android:name=\"android" +
                            ".permission" + ".ACCESS_NETWORK_STATE\" />");
                }
                if (isSdkCompliant) {
                    // The Android version is only checked when the permissions passed, so at most
                    // one compliance error is logged.
                    if (Build.VERSION.SDK_INT < deviceInfo.minSdkVersion) {
                        Logger.error(ErrorMessages.UNSUPPORTED_ANDROID_VERSION);
                        isSdkCompliant = false;
                    }
                }

                if (!isSdkCompliant) {
                    // Nothing shown resets fatalError, so after this isStarted stays false and
                    // startSdk does nothing.
                    settings.markFatal();
                } else {
                    // Cookies have to be synced manually before Lollipop
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        CookieSyncManager.createInstance(activity);
                        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
                        cookieSyncManager.startSync();
                    }

                    utils.load(activity);

                    Logger.init(activity);
                    if (utils.isRunningOnAmazonDevice()) {
                        // Defaults to "google" and is replaced only when an Amazon device is
                        // detected.
                        settings.storeName = "amazon";
                        Logger.info("App is running in Amazon AppStore mode. Amazon version of " +
                                "app will provide credentials and configuration.");
                    }

                    //Start Analytics
                    AnalyticsReporter.getInstance().start();

                    //Setup core
                    MediationManager mediationManager = MediationManager.getInstance();
                    mediationManager.a(activity);
                    // The flag is set between the two mediation calls. If the first one throws,
                    // started stays false. If the second throws, started is already true and the
                    // exception still propagates.
                    started = true;
                    mediationManager.a(Flags.enabled);

                    Logger.debug("SDK has been started: auto-requesting = " +
                            settings.isAutoRequest());
                }
            } catch (final RuntimeException e) {
                Logger.error(
                        String.format("FairBid encountered a runtime exception and is now " +
                                "disabled. Error: %s", e.getMessage()));
                utils.sendFatalErrorAnalyticsEvent(e);
                throw e;
            }
        }
    }

    /**
     * Provides all configurable parameters of this SDK.
     */
    public static class Settings {

        public String publisherId;

        public String storeName = "google";

        /**
         * Tracks if this SDK should auto request or not.
         */
        public boolean autoRequest = true;

        /**
         * Tracks if the SDK encountered a fatal error and cannot work adequately.
         */
        public boolean fatalError = false;

        @SuppressWarnings("SameReturnValue")
        public boolean isAutoRequest() {
            return autoRequest;
        }

        public void markFatal() {
            fatalError = true;
        }
    }

    /**
     * Runtime flags of this SDK.
     */
    public static class Flags {

        /**
         * Static and false by default; startSdk passes it to the mediation manager.
         */
        public static boolean enabled;

    }
}
