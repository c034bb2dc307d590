/*
 * An Availability that is true exactly when the status inherited from ConfigReader reports ok.
 */
package unnamed;

import java.util.Hashtable;

public class BooleanAvailability extends ConfigReader implements Availability {

    public BooleanAvailability(Hashtable config) {
        super(config);
    }

    @Override
    public boolean isAvailable() {
        return status.isOk();
    }
}
