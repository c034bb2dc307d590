/*
 * Log sink whose onLog does nothing; subclasses can override it to receive log entries.
 */
package unnamed;

public class DefaultLogListener {

    public void onLog(String domain, String message, String name) {
    }
}
