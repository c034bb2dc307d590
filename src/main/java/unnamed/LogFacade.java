/*
 * Forwards info and error messages to one shared static LogSink, and messages are silently dropped
 * while none is set.
 */
package unnamed;

public class LogFacade {

    private static LogSink logger;

    public static void setLogger(LogSink newLogger) {
        logger = newLogger;
    }

    public static void info(String message) {
        if (logger != null) {
            logger.info(message);
        }
    }

    public static void error(String message) {
        if (logger != null) {
            logger.error(message);
        }
    }

}
