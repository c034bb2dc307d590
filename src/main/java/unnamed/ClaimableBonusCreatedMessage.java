/*
 * Parses a push announcing a newly created claimable bonus, reading its type, player, value,
 * reference and expiry date from the payload.
 */
package unnamed;

import java.util.Hashtable;

public class ClaimableBonusCreatedMessage extends GenericMessage {
    public String bonusType;
    public int playerId;
    public long value;
    public int referenceId;
    public String expirationDate;
    public int bonusId;

    public ClaimableBonusCreatedMessage(Hashtable t) {
        super(t);
        if (payload != null) {
            bonusType = payload.getString("bonusType", (String) null);
            playerId = payload.getInt("playerId", 0);
            value = payload.getLong("value", 0L);
            referenceId = payload.getInt("referenceId", 0);
            expirationDate = payload.getString("expirationDate", (String) null);
            // The bonus id comes from the plain "id" key and is 0 when absent, while the two
            // string fields become null.
            bonusId = payload.getInt("id", 0);
        }
    }

    public String toString() {
        // Wraps the numeric id in quotes, like the string fields.
        return "ClaimableBonusCreated" + '{' + "type='" + bonusType + '\'' + ", playerId=" + playerId + ", value=" + value + ", referenceId=" + referenceId + ", expirationDate='" + expirationDate + '\'' + ", id='" + bonusId + '\'' + '}';
    }
}
