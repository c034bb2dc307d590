/*
 * Refresh push message that adds nothing beyond GenericMessage's parsing.
 */
package unnamed;

import java.util.Hashtable;

public class ChallengeRefreshMessage extends GenericMessage {
    public ChallengeRefreshMessage(Hashtable t) {
        super(t);
    }
}
