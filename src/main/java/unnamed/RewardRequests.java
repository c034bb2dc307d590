/*
 * Wraps two reward calls on the context's CMS client as chainable tasks: reading a generic reward
 * and claiming one. Both turn the reward name text into an int before sending. Each succeeds only
 * on HTTP 200 plus a content check. Otherwise it fails with the response message, or with the
 * status code resolved by the secondary resolver when that message is absent.
 */
package unnamed;

import java.net.HttpURLConnection;

public class RewardRequests {

    /**
     * parseInt throws NumberFormatException for null, empty and non-numeric text, and all of these
     * become -1. For example, "12" gives 12 and "abc" gives -1.
     */
    private static int parseIntOrDefault(String rewardName) {
        try {
            return Integer.parseInt(rewardName);
        } catch (NumberFormatException ex) {
            return -1;
        }
    }

    /**
     * A reward counts only with a non-zero user id and a non-empty reward type.
     */
    private static boolean hasValidReward(RewardInfo response) {
        return response != null && response.userId != 0 && response.rewardType != null && !response.rewardType.isEmpty();
    }

    public static ChainableTask<Object, RewardInfo> createRewardClaim(final AppMvcController context, final long userId, final String rewardName, final long challengeId) {
        final MobileCoreService core = context.getCmsClient();
        final StringResolver resolver = context.getSecondaryRequests();
        return new ChainableTask<Object, RewardInfo>() {
            @Override
            public void process(Object previousResult) {
                core.getGenericReward(userId, parseIntOrDefault(rewardName), challengeId, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus abs) {
                        int statusCode = abs.getStatusCode();
                        String message = null;
                        if (abs instanceof ConfigResponse) {
                            ConfigResponse response = (ConfigResponse) abs;
                            // A 200 response whose config fails hasValidReward is still a failure,
                            // reported with the response message.
                            if (statusCode == HttpURLConnection.HTTP_OK && hasValidReward(response.config)) {
                                onSuccess(response.config);
                                return;
                            }
                            message = response.getMessage();
                        }
                        if (message == null) {
                            message = resolver.resolveCode(statusCode, RewardRequests.class);
                        }
                        onFailure(abs, message);
                    }
                }, null);
            }
        };
    }

    public static final String REWARD_TYPE_RACES_SCORE = "RacesV2";
    public static final String REWARD_TYPE_CHALLENGE_MILESTONE = "ChallengeMilestone";

    /**
     * Parses the name the same way as createRewardClaim, so a non-numeric name is claimed as -1.
     */
    public static ChainableTask<Object, ClaimResult> createRewardClaimByName(AppMvcController context, long timestampValue, String rewardName) {
        return createRewardClaimByIndex(context, timestampValue, parseIntOrDefault(rewardName));
    }

    private static ChainableTask<Object, ClaimResult> createRewardClaimByIndex(final AppMvcController context, final long timestampValue, final int rewardName) {
        final MobileCoreService core = context.getCmsClient();
        final StringResolver resolver = context.getSecondaryRequests();
        return new ChainableTask<Object, ClaimResult>() {
            @Override
            public void process(Object previousResult) {
                core.claimGenericReward(timestampValue, rewardName, new ResponseStatusListener() {
                    @Override
                    public void onResult(ResponseStatus abs) {
                        int statusCode = abs.getStatusCode();
                        String message = null;
                        if (abs instanceof ClaimResponse) {
                            ClaimResponse response = (ClaimResponse) abs;
                            // Success requires both HTTP 200 and a SUCCESS result. Any other
                            // result on a 200 fails with the response message.
                            if (statusCode == HttpURLConnection.HTTP_OK && ClaimResult.SUCCESS.equals(response.result)) {
                                onSuccess(response.result);
                                return;
                            }
                            message = response.getMessage();
                        }
                        if (message == null) {
                            message = resolver.resolveCode(statusCode, RewardRequests.class);
                        }
                        onFailure(abs, message);
                    }
                }, null);
            }
        };
    }

}
