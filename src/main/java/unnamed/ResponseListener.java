/*
 * Callback receiving a call's name, response headers and HTTP status.
 */
package unnamed;

import java.util.Hashtable;

public interface ResponseListener {
    void onResponse(final String name, final Hashtable headers, final int httpStatus);
}
