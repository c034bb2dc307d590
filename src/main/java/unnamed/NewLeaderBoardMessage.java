/*
 * New-leaderboard push that adds nothing beyond GenericMessage's parsing.
 */
package unnamed;

import java.util.Hashtable;

public class NewLeaderBoardMessage extends GenericMessage {
    public NewLeaderBoardMessage(Hashtable message) {
        super(message);
    }
}
