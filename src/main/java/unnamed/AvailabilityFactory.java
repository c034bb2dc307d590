/*
 * Builds an Availability check from a Hashtable of configuration values.
 */
package unnamed;

import java.util.Hashtable;

public interface AvailabilityFactory {
    Availability createAvailability(Hashtable config);
}
