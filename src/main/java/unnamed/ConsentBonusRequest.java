/*
 * Cacheable GET to Social/GetConsentBonus with the app version and player level as query
 * parameters.
 */
package unnamed;

public class ConsentBonusRequest extends GetRequest {
   public ConsentBonusRequest(String version, int playerLevel) {
      super("Social/GetConsentBonus", (String)null, GetRequest.buildQuery(new Object[]{"v", version, "playerLevel", Integer.valueOf(playerLevel)}));
      this.setCacheable(true);
   }
}
