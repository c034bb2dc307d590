/*
 * Returns the default JVM time zone id with any backslashes removed.
 */
package unnamed;

import java.util.TimeZone;

public class TimeZoneHelper {

  public static String getTimeZoneId() {
    return TimeZone.getDefault().getID().replace("\\", "");
  }

}
