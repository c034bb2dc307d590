package ie.nordavex.extremepush.api.model.events;

import ie.nordavex.extremepush.api.model.Message;

/** Stand-in for the push SDK's event posted when an in-app message is shown; its data is the Message. */
public class InAppActionDeliveredEvent {
    private final Message message;

    public InAppActionDeliveredEvent(Message message) { this.message = message; }

    public Object getData() { return message; }
}
