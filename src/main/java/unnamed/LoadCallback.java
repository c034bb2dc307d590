/*
 * Outcome callback for a batch image load: success, a typed error, or cancellation.
 */
package unnamed;

public interface LoadCallback {

    void onSuccess();

    void onError(ErrorType et);

    void onCancelled();

    enum ErrorType {
        IO_ERROR,
        NETWORK_DENIED,
        UNKNOWN
    }
}
