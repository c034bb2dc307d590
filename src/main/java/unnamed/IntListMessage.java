/*
 * Holds at most one integer, read as a double from the content key and truncated, so 3.9 becomes
 * 3; the list stays empty when the key is absent.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class IntListMessage extends GenericMessage {
    public List<Integer> values = new ArrayList();

    public IntListMessage(Hashtable message) {
        super(message);
        if (payload != null) {
            Double value = payload.getDouble("__content__", (Double) null);

            if (value != null) {
                values.add(Integer.valueOf(value.intValue()));
            }
        }
    }
}
