package unnamed;

import java.util.Hashtable;

/**
 * Parses like IntListMessage, so values holds at most one element.
 */
public class LeaderBoardStartedMessage extends IntListMessage {
    public LeaderBoardStartedMessage(Hashtable message) {
        super(message);
    }
}
