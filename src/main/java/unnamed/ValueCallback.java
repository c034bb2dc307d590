/*
 * Callback that receives a value together with a string cause.
 */
package unnamed;

public interface ValueCallback {
    void onValue(Object value, String cause);
}
