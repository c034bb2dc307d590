/*
 * Receives one task outcome: a success result, or a failure value with cause text.
 */
package unnamed;

public interface Callback<T> {
    void onSuccess(T result);
    void onFailure(Object value, String cause);
}
