/*
 * Reads the ended message's integer result from the content key, defaulting to 0 when absent.
 */
package unnamed;

import java.util.Hashtable;

public class ChallengeEndedMessage extends GenericMessage {
    public int result;

    public ChallengeEndedMessage(Hashtable table) {
        super(table);
        if (payload != null) {
            result = payload.getInt("__content__", 0);
        }
    }
}
