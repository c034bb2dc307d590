/*
 * Minimal response contract exposing only the HTTP status code.
 */
package unnamed;

public interface ResponseStatus {
    int getStatusCode();
}
