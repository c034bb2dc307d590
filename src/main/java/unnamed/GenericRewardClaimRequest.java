/*
 * Cacheable POST to GenericReward/Claim whose body carries the reference id, user id and device
 * environment as key-value pairs.
 */
package unnamed;

public class GenericRewardClaimRequest extends PostRequest {
   public GenericRewardClaimRequest(long referenceId, int userId, String deviceEnvironment) {
      super("GenericReward/Claim", (String)null, new Object[]{"ReferenceId", Long.valueOf(referenceId), "userId", Integer.valueOf(userId), "DeviceEnvironment", deviceEnvironment});
      this.setCacheable(true);
   }
}
