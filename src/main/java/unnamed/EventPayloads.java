/*
 * Builds parameter maps for sending an event: one holding the user id, and one holding the event
 * data serialized to JSON with a fixed event type of 22.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EventPayloads {
    public static String eventName = "RecieveEventV1";

    public static Map<String, String> userParams(String userId) {
        Map<String, String> params = new HashMap<>();
        params.put("userId", userId);
        return params;
    }

    public static Map<String, Object> eventPayload(Map<String, Object> eventData) {
        Map<String, Object> payload = new HashMap<>();
        payload.put("EventData", JsonCodec.toJson(eventData));
        payload.put("EventType", 22);
        return payload;
    }
}
