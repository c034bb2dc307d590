/*
 * Picks the message class for a raw push table from its integer "type" field and builds it from
 * the whole table. A missing or unknown type, or a type with no case here, yields null.
 */
package unnamed;

import java.util.Hashtable;

public class MessageFactory implements AvailabilityFactory {
    public static final String ADDITIONAL_DATA = "A";
    public static final String TYPE = "type";

    @Override
    public Availability createAvailability(Hashtable source) {
        ConfigReader message = new ConfigReader(source);

        // A missing type reads as -1 and is handed to fromCode like any other code.
        PushMessageType messageType = PushMessageType.fromCode(message.getInt(TYPE, -1));

        if (messageType != null) {
            // Twelve message types are handled; each constructor receives the full source table,
            // not just its message value.
            switch (messageType) {
                case GENERIC_MESSAGE:
                    return new GenericMessage(source);
                case LEADERBOARD_TOP10_UPDATE:
                    return new LeaderBoardTop10Message(source);
                case LEADERBOARD_USER_UPDATE:
                    return new LeaderBoardUserUpdateMessage(source);
                case LEADERBOARD_STARTED:
                    return new LeaderBoardStartedMessage(source);
                case LEADERBOARD_ENDED:
                    return new LeaderBoardEndedMessage(source);
                case NEW_LEADERBOARD_AVAILABLE:
                    return new NewLeaderBoardMessage(source);
                case CLAIMABLE_BONUS_CREATED:
                    return new ClaimableBonusCreatedMessage(source);
                case AT_PLAY_QUERY_RESPONSE:
                    return new AtPlayResponse(source);
                case CHALLENGE_REWARD_NOTIFICATION:
                    return new ChallengeRewardNotification(source);
                case CHALLENGE_USER_UPDATE:
                    return new ChallengeUserUpdate(source);
                case CHALLENGE_REFRESH:
                    return new ChallengeRefreshMessage(source);
                case CHALLENGE_ENDED:
                    return new ChallengeEndedMessage(source);
            }
        }

        // Reached for a null type and for any type without a case above.
        return null;
    }
}
