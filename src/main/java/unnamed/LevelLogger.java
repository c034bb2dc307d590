/*
 * Level-gated logger that sends messages to Logging.print, optionally prefixed with the caller's
 * source location. setLevel turns a numeric level into three flags, and each higher level also
 * sets the lower ones. A new logger starts at LEVEL_NONE with no stack prefix.
 */
package unnamed;

public class LevelLogger {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_INFO = 1;
    public static final int LEVEL_VERBOSE = 2;
    public static final int LEVEL_TRACE = 3;

    public boolean infoEnabled, verboseEnabled, traceEnabled;

    private boolean withStack;

    LevelLogger() {
        setLevel(LEVEL_NONE, false);
    }

    public void setLevel(int level, boolean withStack) {
        this.infoEnabled = level >= LEVEL_INFO;
        this.verboseEnabled = level >= LEVEL_VERBOSE;
        this.traceEnabled = level >= LEVEL_TRACE;
        this.withStack = withStack;
    }

    /**
     * Prints regardless of the level.
     */
    public void info(String s) {
        log(s);
    }

    public void verbose(String s) {
        if (infoEnabled) {
            log(s);
        }
    }

    public void trace(String s) {
        if (traceEnabled) {
            log(s);
        }
    }

    /**
     * When withStack is set or the message is null, frame 3 counted from getCallerDescriptions is
     * described, which is the caller of info, verbose or trace. Only the part from the parenthesis
     * on is kept, so "Foo.bar(Foo.java:12)" with message "hello" prints "(Foo.java:12) hello".
     */
    private void log(String message) {
        if (withStack || message == null) {
            String[] descs = StackTraces.getCallerDescriptions(3, 1);
            if (descs.length >= 1) {
                String desc = descs[0];
                int parenIdx = desc.indexOf('(');
                if (parenIdx > 0) {
                    desc = desc.substring(parenIdx);
                }
                Logging.print(desc+(message != null ? " "+message : ""), false);
            } else {
                // With no frame available, a null message prints nothing.
                if (message != null) {
                    Logging.print(message, false);
                }
            }
        } else {
            Logging.print(message, false);
        }
    }
}
