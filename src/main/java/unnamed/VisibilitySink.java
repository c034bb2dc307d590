/*
 * Receiver for per-id visibility changes; the base of the text, label and value sinks.
 */
package unnamed;

public interface VisibilitySink {
    void setVisible(int id, boolean visible);
}
