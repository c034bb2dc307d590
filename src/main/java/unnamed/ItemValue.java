/*
 * Holds one RaceRewardData as a state message; the private constructor leaves of as the only
 * factory.
 */
package unnamed;

public class ItemValue extends StateMessage {
    public final RaceRewardData challenge;

    private ItemValue(RaceRewardData challenge) {
        this.challenge = challenge;
    }

    public static ItemValue of(RaceRewardData challenge) {
        return new ItemValue(challenge);
    }
}
