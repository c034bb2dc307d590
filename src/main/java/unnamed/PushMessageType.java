/*
 * Maps numeric push-message codes to named types. The codes are not contiguous: 17–19, 23–26, 30,
 * 31, 33 and anything above 34 or below 1 have no constant. For those codes fromCode returns null,
 * so callers must check for it.
 */
package unnamed;

public enum PushMessageType {
    GENERIC_MESSAGE(1),
    USER_REGISTERD(2),
    USER_LOGGEDIN(3),
    PLAYER_STORY(4),
    BIG_WIN(5),
    BIG_LOSS(6),
    USER_DEPOSIT_START(7),
    USER_DEPOSIT_END(8),
    REDEEM_BONUS_REMINDER(9),
    BONUS_STEP_CONVERTED(10),
    UPDATE_USER_RACE_SCORE(11),
    SCRATCH_CARD_AVAILABLE(12),
    SCRATCH_CARD_NOT_AVAILABLE(13),
    CHALLENGE_REWARD_NOTIFICATION(14),
    CHALLENGE_USER_UPDATE(15),
    AT_PLAY_QUERY_RESPONSE(16),
    LEADERBOARD_USER_UPDATE(20),
    NEW_LEADERBOARD_AVAILABLE(21),
    LEADERBOARD_TOP10_UPDATE(22),
    LEADERBOARD_STARTED(27),
    LEADERBOARD_ENDED(28),
    CLAIMABLE_BONUS_CREATED(29),
    CHALLENGE_REFRESH(32),
    CHALLENGE_ENDED(34);

    private final int typeCode;

    PushMessageType(int typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Linear scan over all constants; this is fine for 24 entries.
     */
    public static PushMessageType fromCode(int code) {
        for (PushMessageType type : PushMessageType.values()) {
            if (type.getCode() == code) {
                return type;
            }
        }
        // Unknown codes give null rather than an exception.
        return null;
    }

    public int getCode() {
        return typeCode;
    }
}
