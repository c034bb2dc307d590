/*
 * Leaderboard-ended push carrying the single-integer list parsed by IntListMessage.
 */
package unnamed;

import java.util.Hashtable;

public class LeaderBoardEndedMessage extends IntListMessage {
    public LeaderBoardEndedMessage(Hashtable message) {
        super(message);
    }
}
