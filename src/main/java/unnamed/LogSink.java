/*
 * Destination interface for informational and error log messages.
 */
package unnamed;

public interface LogSink {
    void info(String message);
    void error(String message);
}
