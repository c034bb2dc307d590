// Stand-in for the FairBid ad mediation SDK (not served): only the members the app and the in-tree SDK parts call.
package com.fyber.fairbid.sdk.placements;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.mediation.Network;
import com.fyber.fairbid.mediation.abstr.NetworkAdapter;
import com.fyber.fairbid.mediation.adapter.AdapterConfiguration;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import unnamed.AdLifecycleEventStream;
import unnamed.AdUnit;
import unnamed.AdUnitSettings;
import unnamed.ExtrasParser;
import unnamed.PlacementIds;

/**
 * The placements of the configuration. Without a mediation server, a placement is made when it
 * is first asked for: one ad unit whose waterfall holds every network adapter on board (the
 * marketplace takes part through the auction only), each with the placement id as its instance.
 */
public class MediateResponseParser {
    /** The settings each network reads from its configuration. */
    static final String[] CREDENTIALS = {"app_id", "app_signature", "app_key", "game_id", "site_id", "sdk_key"};

    private final Map<Integer, Placement> placements = new ConcurrentHashMap<>();
    private final List<NetworkAdapter> adapters;
    public final Map<String, AdapterConfiguration> configurations = new HashMap<>();
    private final Map<String, PlacementIds> placementIds = new HashMap<>();

    public MediateResponseParser(List<NetworkAdapter> adapters) {
        this.adapters = adapters;
        Map<String, String> values = new HashMap<>();
        for (String key : CREDENTIALS) {
            values.put(key, "standin");
        }
        for (NetworkAdapter adapter : adapters) {
            PlacementIds ids = new PlacementIds();
            placementIds.put(adapter.getCanonicalName(), ids);
            configurations.put(adapter.getCanonicalName(), new AdapterConfiguration(values, ids, Collections.emptySet()));
        }
    }

    public Map<Integer, Placement> getPlacements() {
        return placements;
    }

    public Placement getPlacement(int id, Constants.AdType adType) {
        return placements.computeIfAbsent(id, k -> {
            List<NetworkModel> models = new ArrayList<>();
            String instance = String.valueOf(id);
            for (NetworkAdapter adapter : adapters) {
                String name = adapter.getCanonicalName();
                if (Network.FYBERMARKETPLACE.getCanonicalName().equals(name) || !adapter.isOnBoard()) {
                    continue;
                }
                placementIds.get(name).add(adType, instance);
                models.add(new NetworkModel(name, models.size() + 1, adType, NetworkModel.a_2.TRADITIONAL_MEDIATION, id,
                        instance, Collections.emptyList(), Collections.emptyMap(), 0.0, ExtrasParser.parse(new JSONObject())));
            }
            AdUnit adUnit = new AdUnit(adType.name().toLowerCase(), id, Collections.emptyList(), models, "", new AdUnitSettings());
            return new Placement(id, instance, adType, Collections.singletonList(adUnit));
        });
    }

    public Map<String, Object> getExchangeData() {
        return Collections.emptyMap();
    }

    /** A shown placement's fill is used up. */
    public void removeCachedPlacement(int placementId, Constants.AdType adType) {
    }

    public void reportInvalidatedFills(Constants.AdType adType, AdLifecycleEventStream stream)
            throws java.util.concurrent.ExecutionException, InterruptedException {
    }
}
