/*
 * Turns a JSON array of ad unit descriptions into immutable AdUnit records. For each unit it
 * copies the timing settings, layers global configuration defaults on top, parses unit-level
 * frequency limits, and then builds one NetworkModel per waterfall entry with its own frequency
 * limits, instance data and per-network configuration. Configuration failures are logged and
 * parsing goes on, so a unit or network is still produced without those defaults. Malformed array
 * entries are skipped rather than failing the whole parse.
 */
package unnamed;

import com.fyber.fairbid.internal.Constants;
import com.fyber.fairbid.internal.Logger;
import com.fyber.fairbid.internal.Utils;
import com.fyber.fairbid.mediation.display.NetworkModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AdUnit {
    /**
     * Shared placeholder with an empty name, id -1, no limits, no networks and empty settings.
     */
    public static final AdUnit EMPTY = new AdUnit("", -1,
            Collections.emptyList(), Collections.emptyList(), "", AdUnitSettings.EMPTY);

    /**
     * Returns one AdUnit per JSON object in the array, keeping array order; non-object entries are
     * dropped, so the result may be shorter than the input.
     */
    public static List<AdUnit> parseAdUnits(JSONArray responses, Constants.AdType type,
                                            GlobalConfig globalConfig, NetworkInstanceConfig networkInstanceConfig) {
        // A null array gives an immutable empty list, which callers must not add to.
        if (responses == null) {
            return Collections.emptyList();
        }

        List<AdUnit> adUnits = new ArrayList<AdUnit>();

        for (int i = 0, length = responses.length(); i < length; i++) {
            JSONObject adUnit = responses.optJSONObject(i);
            // optJSONObject gives null for non-object entries such as numbers or strings; these
            // are skipped silently.
            if (adUnit == null) {
                continue;
            }
            String adUnitName = adUnit.optString("name");
            int adUnitId = adUnit.optInt("id");
            // Only tta, auction_timeout and fill_cooldown_time are copied from the unit; a key
            // absent from the JSON is stored as whatever opt returns for it.
            AdUnitSettings adUnitSettings = new AdUnitSettings();
            adUnitSettings.values.put("tta", adUnit.opt("tta"));
            adUnitSettings.values.put("auction_timeout", adUnit.opt("auction_timeout"));
            adUnitSettings.values.put("fill_cooldown_time", adUnit.opt("fill_cooldown_time"));
            // Global defaults are applied after the unit's own values are stored; a
            // ConfigException only loses the defaults, and the unit is still added.
            try {
                adUnitSettings.applyConfig(globalConfig);
            } catch (ConfigStore.ConfigException e) {
                Logger.error("Default values for this adunit will not be provided by the global configurations object");
            }

            List<ResultFilter> adUnitFrequencyLimits =
                    FrequencyLimitParser.parse(adUnit.optJSONArray("frequency_limits"), 1);

            JSONArray networksJson = adUnit.optJSONArray("waterfall");
            // Without a waterfall the unit gets an immutable empty list, which is safe only
            // because nothing is added to it below.
            List<NetworkModel> networks = networksJson == null ? Collections.<NetworkModel>emptyList() :
                    new ArrayList<NetworkModel>();
            if (networksJson != null) {
                for (int j = 0, jsize = networksJson.length(); j < jsize; j++) {
                    JSONObject network = networksJson.optJSONObject(j);
                    if (network == null) {
                        continue;
                    }
                    String networkName = network.optString("network");
                    int networkId = network.optInt("id");
                    String placementId = network.optString("placement_id");
                    // A missing or false "programmatic" flag means traditional mediation.
                    NetworkModel.a_2 programmatic = network.optBoolean("programmatic",
                            false) ? NetworkModel.a_2.PROGRAMMATIC_MEDIATION :
                            NetworkModel.a_2.TRADITIONAL_MEDIATION;
                    // Missing pricing defaults to 0.0.
                    double pricingValue = network.optDouble("pricing_value", 0.0);
                    List<ResultFilter> networkFrequencyLimits =
                            FrequencyLimitParser.parse(network.optJSONArray("frequency_limits"), 2);
                    Map<String, Object> instanceData = Utils.createMapFromJsonObject(
                            network.optJSONObject("instance_data"));
                    ExtrasParser extrasParser = ExtrasParser.parse(network);
                    // The network config is looked up by network name and narrowed to this ad
                    // type; a failure is logged with name and placement and the network is still
                    // added.
                    try {
                        extrasParser.applyConfig(
                                networkInstanceConfig.getNetworkConfig(
                                        networkName, networkInstanceConfig.config).forType(type));
                    } catch (ConfigStore.ConfigException e) {
                        Logger.format("Default values for this network model - %s instance %s - "
                                + " will not be provided by the ad unit configurations object", networkName, placementId);
                    }
                    networks.add(new NetworkModel(networkName, networkId, type, programmatic, adUnitId,
                            placementId, networkFrequencyLimits, instanceData, pricingValue, extrasParser));
                }
            }
            String exchangeUrl = adUnit.optString("exchange_url");
            AdUnit parsedAdUnit = new AdUnit(adUnitName, adUnitId, adUnitFrequencyLimits, networks,
                    exchangeUrl, adUnitSettings);
            adUnits.add(parsedAdUnit);
        }

        return adUnits;
    }

    public final String name;
    public final int adUnitId;
    public final List<ResultFilter> frequencyLimits;
    public final List<NetworkModel> networks;
    public final String exchangeUrl;
    public final AdUnitSettings settings;

    public AdUnit(String name, int adUnitId, List<ResultFilter> frequencyLimits,
                  List<NetworkModel> networks, String exchangeUrl, AdUnitSettings settings) {
        this.name = name;
        this.adUnitId = adUnitId;
        this.frequencyLimits = frequencyLimits;
        this.networks = networks;
        this.exchangeUrl = exchangeUrl;
        this.settings = settings;
    }

    public int getTta() {
        // Falls back to 60 when the settings hold no tta value.
        return settings.getInt2("tta", Integer.valueOf(60)).intValue();
    }

    public int getAuctionTimeout() {
        // Falls back to 10 when the settings hold no auction timeout.
        return settings.getInt2("auction_timeout", Integer.valueOf(10)).intValue();
    }
}
