/*
 * Cacheable GET for one generic reward, with the ids placed in the URL path.
 */
package unnamed;

public class GenericRewardRequest extends GetRequest {
   public GenericRewardRequest(long referenceId, int userId, long claimableBonusId) {
      super("GenericReward", (String)null, (String)null);
      // For example, ids 42, 7 and 3 give <base>/42/7?claimableBonusId=3.
      this.setUrl(String.format("%s/%d/%d?%s=%d", this.getUrl(), Long.valueOf(referenceId), Integer.valueOf(userId), "claimableBonusId", Long.valueOf(claimableBonusId)));
      this.setCacheable(true);
   }
}
