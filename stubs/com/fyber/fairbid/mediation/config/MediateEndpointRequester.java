// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.mediation.config;

import com.fyber.fairbid.common.concurrency.SettableFuture;
import com.fyber.fairbid.internal.ContextReference;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterPool;
import com.fyber.fairbid.sdk.placements.MediateResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;

import unnamed.ImpressionsStore;

/**
 * Gets the mediation configuration. There is no mediation server here: the configuration is
 * made from the adapters that are on board (see MediateResponseParser).
 */
public class MediateEndpointRequester {
    /**
     * The in-tree adapters, loaded by name as the SDK does, in waterfall order: first those whose
     * in-tree code reports a load (Vungle's, Chartboost's, Tapjoy's and Verizon's were kept without
     * their load callbacks, so their fetches only end at the audit timeout).
     */
    static final String[] ADAPTERS = {"unnamed.IronSourceAdapter", "unnamed.AppLovinAdapter", "unnamed.FacebookNetworkAdapter",
            "unnamed.UnityAdsAdapter", "unnamed.VungleAdapter", "unnamed.ChartboostAdapter", "unnamed.TapjoyNetworkAdapter",
            "unnamed.VerizonAdapter", "network.fyber.vamp.VampAdapter"};

    public final SettableFuture<MediationConfig> configurationCacheFuture = SettableFuture.create();
    public final List<Object> configChangedListeners = new CopyOnWriteArrayList<>();
    public final ScheduledExecutorService executorService;
    public ImpressionsStore impressionsStore;

    public MediateEndpointRequester(ScheduledExecutorService executorService) {
        this.executorService = executorService;
    }

    public void start(ContextReference contextReference) {
        if (configurationCacheFuture.isDone()) {
            return;
        }
        impressionsStore = new ImpressionsStore(contextReference.getApp());
        List<NetworkAdapter> adapters = new ArrayList<>();
        for (String name : ADAPTERS) {
            try {
                Class<?> c = Class.forName(name);
                try {
                    adapters.add((NetworkAdapter) c.getConstructor(ContextReference.class).newInstance(contextReference));
                } catch (NoSuchMethodException e) {
                    adapters.add((NetworkAdapter) c.getConstructor().newInstance());
                }
            } catch (Exception | LinkageError e) {
                Logger.debug("MediateEndpointRequester - adapter not loaded: " + name);
            }
        }
        MediateResponseParser parser = new MediateResponseParser(adapters);
        configurationCacheFuture.set(new MediationConfig(new AdapterPool(adapters, parser.configurations, contextReference), parser));
    }

    /** The configuration, once there. */
    public SettableFuture<MediationConfig> a() {
        return configurationCacheFuture;
    }

    /** Runs a task once the configuration is there. */
    public void a(Runnable task) {
        configurationCacheFuture.addListener(task, executorService);
    }
}
