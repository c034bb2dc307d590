// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.abstr;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.common.lifecycle.AdDisplay;
import com.fyber.fairbid.common.lifecycle.DisplayResult;
import com.fyber.fairbid.common.lifecycle.FetchOptions;
import com.fyber.fairbid.common.lifecycle.FetchResult;
import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.request.MediationRequest;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import unnamed.IntegrationStatus;

/**
 * A network's adapter: started once with its configuration, fetches ads into a cache keyed by
 * ad type and instance id, and shows them from there.
 */
public abstract class NetworkAdapter {
    /** The adapter's configuration lacks what the network needs. */
    public static class ConfigurationError extends Exception {
        public ConfigurationError(String message) {
            super(message);
        }
    }

    /** Runs tasks on the main thread. */
    public final ExecutorService uiThreadExecutorService = new AbstractExecutorService() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }

        // shutdown does nothing in this stub and isShutdown stays false, so execute keeps posting
        // tasks to the main looper afterwards, unlike the ExecutorService contract, under which an
        // executor that has been shut down accepts no new tasks.
        @Override
        public void shutdown() {
        }

        @Override
        public List<Runnable> shutdownNow() {
            return Collections.emptyList();
        }

        @Override
        public boolean isShutdown() {
            return false;
        }

        @Override
        public boolean isTerminated() {
            return false;
        }

        // awaitTermination returns true at once without waiting, while isTerminated keeps
        // returning false; the ExecutorService contract has it block until termination or the
        // timeout and return true only if the executor has terminated.
        @Override
        public boolean awaitTermination(long timeout, TimeUnit unit) {
            return true;
        }
    };

    public final SettableFuture<Boolean> adapterStarted = SettableFuture.create();
    private final Map<String, CachedAd> cache = new ConcurrentHashMap<>();
    private AdapterConfiguration configuration = new AdapterConfiguration(Collections.emptyMap());
    private ContextReference contextReference;
    private boolean initialized;

    public abstract boolean areCredentialsAvailable();

    public abstract List<String> getActivities();

    public abstract EnumSet<Constants.AdType> getAllAdTypeCapabilities();

    public abstract EnumSet<Constants.AdType> getConfiguredAdTypeCapabilities();

    public abstract List<String> getCredentialsInfo();

    public abstract int getIconResource();

    public abstract String getMarketingVersion();

    public abstract Network getNetwork();

    public abstract List<String> getPermissions();

    public abstract boolean isOnBoard();

    public abstract void muteAdsOnStart(boolean mute);

    public abstract void onInit() throws ConfigurationError;

    public abstract void onStart();

    public abstract boolean onBackPressed();

    public abstract SettableFuture<DisplayableFetchResult> performNetworkFetch(FetchOptions fetchOptions);

    public abstract void setGdprConsent(int consent);

    public int getInstanceNameResource() {
        return 0;
    }

    public boolean isAdapterStartAsync() {
        return false;
    }

    public IntegrationStatus getAdapterDisabledReason() {
        return isOnBoard() ? null : IntegrationStatus.SDK_NOT_INTEGRATED;
    }

    public boolean hasTestMode() {
        return false;
    }

    public Pair<String, Boolean> getTestModeState() {
        return null;
    }

    public void setTestMode(boolean enable) {
    }

    /** Starts the adapter with its configuration; false when the configuration is not enough. */
    public boolean init(AdapterConfiguration configuration, ContextReference contextReference) {
        this.configuration = configuration;
        this.contextReference = contextReference;
        try {
            onInit();
        } catch (ConfigurationError e) {
            Logger.warn(getCanonicalName() + " - not started: " + e.getMessage());
            return false;
        }
        initialized = true;
        onStart();
        if (!isAdapterStartAsync()) {
            adapterStarted.set(true);
        }
        return true;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public AdapterConfiguration getConfiguration() {
        return configuration;
    }

    public ContextReference getContextReference() {
        return contextReference;
    }

    public boolean isConfigEmpty(String key) {
        return TextUtils.isEmpty(configuration.getValue(key));
    }

    public String getCanonicalName() {
        return getNetwork().getCanonicalName();
    }

    public String getMarketingName() {
        return getNetwork().name();
    }

    private static String key(Constants.AdType adType, String instanceId) {
        return adType + "/" + instanceId;
    }

    /** Fetches an ad once the adapter has started; a filled ad is kept until shown. */
    public SettableFuture<FetchResult> fetch(FetchOptions fetchOptions) {
        SettableFuture<FetchResult> result = SettableFuture.create();
        String key = key(fetchOptions.getAdType(), fetchOptions.getNetworkInstanceId());
        CachedAd cached = cache.get(key);
        if (cached != null && cached.isAvailable()) {
            result.set(new DisplayableFetchResult(cached));
            return result;
        }
        adapterStarted.addListener((started, error) -> {
            if (!Boolean.TRUE.equals(started)) {
                result.set(new FetchResult(com.fyber.fairbid.ads.RequestFailure.CONFIGURATION_ERROR, "Adapter not started"));
                return;
            }
            performNetworkFetch(fetchOptions).addListener((fetched, fetchError) -> {
                if (fetchError != null) {
                    result.setException(fetchError);
                    return;
                }
                if (fetched.isSuccess() && fetched.cachedAd != null) {
                    cache.put(key, fetched.cachedAd);
                }
                result.set(fetched);
            }, Runnable::run);
        }, Runnable::run);
        return result;
    }

    /** Shows the ad fetched for this instance, or reports it not ready. */
    public AdDisplay show(MediationRequest request, Constants.AdType adType, String instanceId) {
        CachedAd cached = cache.remove(key(adType, instanceId));
        if (cached == null || !cached.isAvailable()) {
            AdDisplay display = AdDisplay.newBuilder().build();
            display.displayEventStream.sendEvent(DisplayResult.NOT_READY);
            return display;
        }
        return cached.show(request);
    }
}
