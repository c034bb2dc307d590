/*
 * Callback that reports completion, or failure with a response id.
 */
package unnamed;

/*
 * Success/failure callback.
 *
 */

public interface ResultListener {
    void onDone();
    void onFailure(int responseId);
}
