/*
 * Collects string attributes by name and turns them into an Answers CustomEvent. putAttribute
 * returns the builder for chaining, and a repeated name overwrites the earlier value.
 */
package unnamed;

import com.crashlytics.android.answers.CustomEvent;

import java.util.HashMap;
import java.util.Map;

public class EventBuilder {

  private final String eventName;
  private final Map<String, Object> attributes;

  public EventBuilder(String eventName) {
    this.attributes = new HashMap<>();
    this.eventName = eventName;
  }

  public EventBuilder putAttribute(String name, String value) {
    attributes.put(name, value);
    return this;
  }

  CustomEvent build() {
    CustomEvent event = new CustomEvent(eventName);
    // Only String and Number values are copied, so a null value put through putAttribute is
    // skipped.
    for (String attr : attributes.keySet()) {
      Object value = attributes.get(attr);
      if (value instanceof String) {
        event.putCustomAttribute(attr, (String) value);
      } else if (value instanceof Number) {
        event.putCustomAttribute(attr, (Number) value);
      }
    }
    return event;
  }
}
