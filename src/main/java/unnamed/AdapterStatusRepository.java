/*
 * Keeps one AdapterStatus per network adapter obtained from MediationManager, leaving out the
 * marketplace adapter, and republishes the visible ones to a shared Handler whenever they change.
 * The constructor builds and sorts the statuses, then registers onConfigReceived on two futures
 * from the endpoint requester; each non-null result rewrites the configured and credential fields
 * through updateStatuses. findMissingActivities adds manifest findings to the same status objects.
 * Both paths end in publishStatuses, which posts message 1 with the visible list and message 2
 * with the not-ready and visible counts. The statuses list is filled only in the constructor and
 * afterwards only its elements change.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.MediationManager;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.config.MediateEndpointRequester;
import com.fyber.fairbid.mediation.config.MediationConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AdapterStatusRepository {
    /**
     * Adapters to report on, in the order MediationManager supplies them; findMissingActivities
     * walks this list and matches each entry to its status by marketing name.
     */
    public final List<NetworkAdapter> adapters = new ArrayList<>();
    /**
     * Sorted by compareByName after construction; findStatus searches it linearly and returns the
     * first equal marketing name, so if two adapters share a name only the first status is ever
     * updated.
     */
    public final List<AdapterStatus> statuses = new ArrayList<>();
    public final Handler handler = MessageBus.handler;
    /**
     * Set lazily by getInstance; creating it also registers the configuration callbacks.
     */
    public static AdapterStatusRepository instance;


    /**
     * Set only after a pass with a non-null app context, so a call made before the context exists
     * retries the activity check next time.
     */
    public boolean manifestChecked = false;
    /**
     * Result of the latest non-null configuration: true when updateStatuses found any
     * configuration.
     */
    public boolean configured = false;

    // Build.PRODUCT prefixes of known emulator images
    public static final Collection<String> emulatorProducts = new HashSet<>();

    static {
        emulatorProducts.add("vbox86tp");
        emulatorProducts.add("vbox86p");
        emulatorProducts.add("google_sdk");
        emulatorProducts.add("sdk");
    }

    /**
     * Runs configCallback, so onConfigReceived executes on a pool thread rather than the caller's,
     * which is why it is synchronized.
     */
    public final ExecutorService executor = Executors.newCachedThreadPool();
    public final SettableFuture.b<MediationConfig> configCallback = this::onConfigReceived;

    public AdapterStatusRepository() {
        for (NetworkAdapter adapter : MediationManager.getInstance().b().a()) {
            if (isFyberMarketplace(adapter)) {
                continue;
            }
            adapters.add(adapter);
        }

        boolean isEmulator = isEmulator();
        for (NetworkAdapter adapter : adapters) {
            String adSdkVersion = "";
            if (adapter.isOnBoard()) {
                adSdkVersion = adapter.getMarketingVersion();
            }
            AdapterStatus adapterStatus = new AdapterStatus(adapter.isOnBoard(), adapter.getAdapterDisabledReason(), adapter.getNetwork(), adapter.getMarketingName(),
                    adapter.getClass(), adapter.getIconResource(), adSdkVersion, adapter.getInstanceNameResource());
            adapterStatus.setTestMode(adapter.hasTestMode());
            adapterStatus.setEmulator(isEmulator);
            statuses.add(adapterStatus);
        }

        Collections.sort(statuses, AdapterStatusRepository::compareByName);

        final MediateEndpointRequester mediateEndpointRequester = MediationManager.getInstance().c();
        // The callback is added to the requester's future first; the runnable below later adds it
        // to configurationCacheFuture as well, so onConfigReceived may run once per future, each
        // run replacing the previous result.
        mediateEndpointRequester.a().addListener(configCallback, executor);
        mediateEndpointRequester.a(() -> {
           awaitConfigurationCache(mediateEndpointRequester);
        });
    }

    private void awaitConfigurationCache(final MediateEndpointRequester mediateEndpointRequester) {
        mediateEndpointRequester.configurationCacheFuture.addListener(configCallback, executor);
    }

    private synchronized void onConfigReceived(MediationConfig config, Throwable th) {
        if (config != null) {
            for (AdapterStatus status : statuses) {
                // Clearing every flag first means an adapter missing from the new pool ends up
                // unconfigured instead of keeping an older value.
                status.configured = false;
            }
            configured = updateStatuses(config.getAdapterPool().a());
            publishStatuses();
            if (configured) {
                // Message 6 goes out only when at least one configuration was found; the status
                // messages are posted either way.
                handler.sendEmptyMessage(6);
            }
        } else {
            // The Throwable is not logged, and configured and the statuses keep their previous
            // values.
            Logger.error("AdapterStatusRepository - Error while retrieving mediate configuration");
        }
    }

    public static boolean isEmulator() {
        String prop = Build.PRODUCT;
        for (String emulatorBuild : emulatorProducts) {
            // Prefix match: a product such as sdk_x86 matches the sdk entry.
            if (prop.startsWith(emulatorBuild)) {
                return true;
            }
        }
        return false;
    }

    public void findMissingActivities() {
        // The activity check runs until it has completed once.
        if (!manifestChecked) {
            Context ctx = MediationManager.getInstance().contextRef.getApp();
            if (ctx != null) {
                for (NetworkAdapter adapter : adapters) {
                    AdapterStatus status = findStatus(adapter.getMarketingName());
                    if (status == null) {
                        continue;
                    }
                    ArrayList<String> missingActivities = new ArrayList<>();
                    for (String activity : adapter.getActivities()) {
                        if (!Utils.activityExistsInPackage(ctx, activity)) {
                            missingActivities.add(activity);
                        }
                    }
                    status.missingActivities = missingActivities;
                }
                manifestChecked = true;
            }
        }

        // Permissions are rechecked on every call, unlike activities, and each check replaces the
        // previous missingPermissions list.
        Context context = MediationManager.getInstance().contextRef.getApp();
        if (context != null) {
            for (NetworkAdapter next : adapters) {
                AdapterStatus status = findStatus(next.getMarketingName());
                if (status == null) {
                    continue;
                }
                PackageManager packageManager = context.getPackageManager();
                String packageName = context.getPackageName();
                ArrayList<String> missingPermissions = new ArrayList<>();
                for (String permission : next.getPermissions()) {
                    // -1 is PackageManager.PERMISSION_DENIED; each missing permission is also
                    // logged as a warning.
                    if (packageManager.checkPermission(permission, packageName) == -1) {
                        Logger.warn("Permission " + permission + " is missing from your manifest and is required for " + next.getMarketingName());
                        missingPermissions.add(permission);
                    }
                }
                status.missingPermissions = missingPermissions;
            }
        }
        publishStatuses();
    }

    public final synchronized void publishStatuses() {
        final List<AdapterStatus> adapters = new LinkedList<>();
        int notReadyCount = 0;
        for (final AdapterStatus status : statuses) {
            // A status is published if the latest configuration covered it or its adapter is on
            // board, and notReadyCount counts only published ones. Example: three statuses, two
            // published, one of those not ready, gives arg1 1 and arg2 2 in message 2.
            boolean shouldShow = status.configured || status.onBoard;
            if (shouldShow) {
                adapters.add(status);
                if (!status.isReady()) {
                    ++notReadyCount;
                }
            }
        }

        final Message adaptersMessage = handler.obtainMessage(1);
        // A fresh list per call, wrapped read-only so receivers cannot change it; the
        // AdapterStatus objects inside are the live ones and may change later.
        adaptersMessage.obj = Collections.unmodifiableList(adapters);
        handler.sendMessage(adaptersMessage);

        final Message notReadyCountMessage = handler.obtainMessage(2,
                notReadyCount,
                adapters.size());
        handler.sendMessage(notReadyCountMessage);
    }

    public static int compareByName(AdapterStatus adapter1, AdapterStatus adapter2) {
        // Lowercasing makes the order case-insensitive: alpha sorts before Beta, while a raw
        // compareTo would put Beta first because 'B' precedes 'a'.
        return adapter1.marketingName.toLowerCase().compareTo(adapter2.marketingName.toLowerCase());
    }

    public static boolean isFyberMarketplace(NetworkAdapter adapter1) {
        // Matches on canonical name, so any adapter with the marketplace network's canonical name
        // is excluded from the statuses.
        return adapter1.getCanonicalName().equals(Network.FYBERMARKETPLACE.getCanonicalName());
    }

    /**
     * Synchronized on the class, so concurrent first calls construct only one repository.
     */
    public static synchronized AdapterStatusRepository getInstance() {
        if (instance == null) {
            instance = new AdapterStatusRepository();
        }
        return instance;
    }

    public AdapterStatus findStatus(String marketingName) {
        for (AdapterStatus status : statuses) {
            if (status.marketingName.equals(marketingName)) {
                return status;
            }
        }
        return null;
    }

    // Returns true if any listed adapter, or the marketplace, has a configuration.
    public final boolean updateStatuses(List<NetworkAdapter> adapters) {
        boolean needFallback = false;
        boolean configured;
        for (int i = 0; i < adapters.size(); ++i) {
            final NetworkAdapter adapter = adapters.get(i);
            // Adapters without a status are ignored, except the marketplace one, which the
            // constructor left out of statuses but whose configuration still counts toward the
            // result.
            final AdapterStatus status = findStatus(adapter.getMarketingName());
            if (status != null) {
                configured = adapter.getConfiguration() != null;
                needFallback |= configured;
                status.configured = configured;
                status.credentialsAvailable = adapter.areCredentialsAvailable();
                // Credentials info is read only when credentials are available; otherwise the
                // status gets an empty list.
                status.credentialsInfo = status.credentialsAvailable ? adapter.getCredentialsInfo() : Collections.emptyList();
            } else if (adapter.getCanonicalName().equals(Network.FYBERMARKETPLACE.getCanonicalName())) {
                needFallback |= adapter.getConfiguration() != null;
            }
        }

        return needFallback;
    }
}
