/*
 * Base for event trackers: trackEvent logs the event, copies its category, action, label and value
 * into its custom dimensions, sets a default nonInteraction, and hands the action label and
 * dimensions to the subclass's sendEvent.
 */
package unnamed;

import java.util.HashMap;

public abstract class AbstractTracker implements EventTracker {

  String category;

  HashMap<String, String> userParams;

  HashMap<String, String> eventParams;

  protected abstract void sendEvent(String actionLabel, HashMap<String, Object> customDimensions);

  @Override
  public final void trackEvent(TrackingEvent event, String page) {
    // An event without an action is logged and dropped, and sendEvent is not called for it.
    if (event.getAction() == null) {
      LogFacade.info("No tracking without action!");
      return;
    } else {
      LogFacade.info(getClass().getSimpleName() + " - Tracking Event: " + event.getActionLabel());
    }
    if (event.getCategory() != null) {
      event.addCustomDimension("event_category", event.getCategory());
    }
    if (event.getAction() != null) {
      event.addCustomDimension("event_action", event.getAction());
    }
    if (event.getLabel() != null) {
      event.addCustomDimension("event_label", event.getLabel());
    }
    if (event.getValue() != null) {
      event.addCustomDimension("event_value", event.getValue());
    }
    markNonInteraction(event);
    sendEvent(event.getActionLabel(), event.getCustomDimensions());
  }

  private void markNonInteraction(TrackingEvent event) {
    // A nonInteraction value the caller already set is kept; only a missing one becomes the string
    // "false".
    if (!event.hasCustomDimension("nonInteraction")) {
      event.addCustomDimension("nonInteraction", "" + false);
    }
  }
}
