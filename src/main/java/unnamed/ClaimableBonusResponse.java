/*
 * Reads a claimable bonus from a values table on top of BooleanAvailability, only when the status
 * is valid.
 */
package unnamed;

import java.util.Hashtable;

public class ClaimableBonusResponse extends BooleanAvailability {
    public int claimableBonusId;
    public long bonusValue;
    public Integer level;

    public ClaimableBonusResponse(Hashtable values) {
        super(values);
        if (status.isValid()) {
            claimableBonusId = getInt2("claimableBonusId");
            bonusValue = getLong("bonusValue");
            // level stays null unless the key is present, matched without regard to case.
            if (!isMissingIgnoreCase("level")) {
                level = getInt2("level", (Integer) null);
            }
        }
    }
}
