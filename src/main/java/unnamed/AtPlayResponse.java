/*
 * Wraps an at-play push message: a message with a payload is parsed by AtPlayData, and otherwise
 * userId is -1 and dataByType is null.
 */
package unnamed;

import java.util.Hashtable;

public class AtPlayResponse extends GenericMessage {
    public final Integer userId;
    public final Hashtable<ChallengeEndpoint, ResponseStatus> dataByType;

    public AtPlayResponse(Hashtable t) {
        super(t);

        if (payload != null) {
            AtPlayData data = new AtPlayData(payload.getConfig());
            userId = data.userId;
            dataByType = data.dataByType;
        } else {
            userId = Integer.valueOf(-1);
            dataByType = null;
        }
    }
}
