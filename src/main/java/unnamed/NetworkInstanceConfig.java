/*
 * Holds a NetworkConfig built from an empty JSON object and assigns the given ad units to it,
 * logging instead of throwing when that assignment raises ConfigException.
 */
package unnamed;

import com.fyber.fairbid.internal.Logger;

import org.json.JSONObject;

public class NetworkInstanceConfig extends ConfigStore {

  public final NetworkConfig config = NetworkConfig.create(new JSONObject());

  public NetworkInstanceConfig(AdUnits adUnits) {
    try {
      config.setAdUnits(adUnits);
    } catch (ConfigStore.ConfigException e) {
      Logger.debug(
          "There's not gonna be a default fallback value for the non configured Network Instance");
    }
  }
}
