/*
 * Contract for an analytics backend: tracking events, setting user and device properties, starting
 * sessions and flushing.
 */
package unnamed;

import java.util.HashMap;

public interface EventTracker {

  void trackEvent(TrackingEvent event, String customUsername);

  void setUserProperties(HashMap<String, String> hashMap);

  void setDeviceProperties(HashMap<String, String> hashMap);

  void startSession();

  void flush();

}
