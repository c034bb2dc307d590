/*
 * Parses a player's progress update for one challenge milestone, reading capitalized payload keys.
 */
package unnamed;

import java.util.Hashtable;

public class ChallengeUserUpdate extends GenericMessage {
    public boolean achieved;
    public long count;
    public int milestoneId;
    public int challengeId;
    public long target;

    public ChallengeUserUpdate(Hashtable t) {
        super(t);
        // Without a payload all fields stay false or 0, and each missing key falls back to the
        // same defaults, so a challengeId of 0 can mean either case.
        if (payload != null) {
            achieved = payload.getBoolean("Achieved", false);
            count = payload.getLong("Count", 0L);
            milestoneId = payload.getInt("MilestoneId", 0);
            challengeId = payload.getInt("ChallengeId", 0);
            target = payload.getLong("Target", 0L);
        }
    }

    public String toString() {
        return "ChallengeUserUpdateMessage{, achieved=" + achieved + ", count=" + count + ", milestoneId=" + milestoneId + ", challengeId=" + challengeId + ", target=" + target + '}';
    }
}
