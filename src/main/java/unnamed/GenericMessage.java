/*
 * Base for push messages: finds the value stored under a "message" key in any letter case and
 * turns it into the ConfigAccessor payload that subclasses read. Hashtables are used directly,
 * other maps are copied, strings are decoded as JSON, and any other value is wrapped under
 * "__content__". Payload is null when no message is found.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Map;

public class GenericMessage extends BooleanAvailability {
    protected final ConfigAccessor payload;

    public GenericMessage(Hashtable table) {
        super(table);
        Hashtable base = getValues();

        Object m = extractMessage(base);
        Object result = null;

        if (m instanceof Hashtable) {
            result = (Hashtable) m;
        } else if (m instanceof Map) {
            result = new Hashtable((Map) m);
        } else if (m instanceof String) {
            // If decoding yields null, the check below wraps the raw string itself under the
            // content key.
            result = JsonCodec.fromJson((String) m);
        }

        // any other non-null message is wrapped under the content key
        if (result == null && m != null) {
            result = new Hashtable() {{
                put("__content__", m);
            }};
        }

        // A decoded value that is not a Hashtable leaves payload null; a bare number such as 7.0
        // becomes {"__content__": 7.0}.
        payload = (result instanceof Hashtable) ? new ConfigAccessor((Hashtable) result) : null;
    }

    public String toString() {
        String v =
                ((payload != null) ? String.valueOf(payload.getConfig()) : "null") + '\'' +
                        '}';

        // Produces GenericMessage@<identity hash>{message='<payload table>'}, or message='null'
        // without a payload.
        return String.format("GenericMessage@%d{message='",
                System.identityHashCode(this)) + v;
    }

    private Object extractMessage(Hashtable source) {
        Object message = null;
        final String MESSAGE = "message";

        // Returns null when status.isValid() is false, which also leaves payload null.
        if (!status.isValid() || source == null) { return null; }

        // the message key is matched case-insensitively
        for (Object o : source.entrySet()) {

            if (!(o instanceof Map.Entry)) { continue; }

            Map.Entry maprow = (Map.Entry) o;

            Object key = maprow.getKey();

            // When the table holds several case variants of the key, Hashtable iteration order
            // decides which one is used.
            if ((key instanceof String) &&
                    (MESSAGE.equalsIgnoreCase((String) key))) {
                message = maprow.getValue();
                break;
            }
        }

        return message;
    }
}
