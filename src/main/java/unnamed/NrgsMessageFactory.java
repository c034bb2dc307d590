/*
 * Builds an Availability from a raw message table by reading its messageType and picking the
 * matching class, which is constructed from the same table.
 */
package unnamed;

import java.util.Hashtable;

public class NrgsMessageFactory implements AvailabilityFactory {
    @Override
    public Availability createAvailability(Hashtable data) {
        ConfigReader reader = new ConfigReader(data);
        // The null default lets the null branch below cover a table with no messageType value.
        Integer messageType = reader.getInt2("messageType", (Integer)null);
        Object ret;
        // A null or 0 messageType builds XpLevelSummary, 1 builds ClaimableBonusResponse, and
        // anything else returns null.
        if (messageType == null || messageType == 0) {
            ret = new XpLevelSummary(data);
        } else if (messageType == 1) {
            ret = new ClaimableBonusResponse(data);
        } else {
            ret = null;
        }

        return (Availability)ret;
    }
}
