/*
 * Hooks that map a request, a body, headers or a status code to new values.
 */
package unnamed;

import java.util.Hashtable;

public interface ParamTransformer {
    HttpRequest transform(final HttpRequest request);

    String transform(final String body);

    Hashtable transform(final Hashtable headers);

    int transform(final int httpStatus);
}
