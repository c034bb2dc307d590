/*
 * Turns a result, response headers and HTTP status into a ResponseStatus.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ResponseFactory<T> {
    public abstract ResponseStatus create(T result, final Hashtable headers, final int httpStatus);
}
