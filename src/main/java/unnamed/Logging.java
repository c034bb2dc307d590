/*
 * Keeps named LevelLogger instances in a shared table and prints plain messages and assertion
 * failures. getLogger creates the table and each logger on first use, after passing the name
 * through StringFormatUtils.toUpperAscii, so names it maps alike share one logger. A failure is
 * printed through log as the message followed by caller descriptions, and in crash mode the
 * process then exits.
 */
package unnamed;

import java.io.PrintStream;
import java.util.Hashtable;

public class Logging {
    private static Hashtable loggers;

    private static PrintStream output;

    private static boolean assertEnabled, traceEnabled, crashMode;

    public static LevelLogger getLogger(String name) {
        if (loggers == null) {
            loggers = new Hashtable();
        }
	name = StringFormatUtils.toUpperAscii(name);
        LevelLogger logger = (LevelLogger)loggers.get(name);
        if (logger == null) {
            logger = new LevelLogger();
            loggers.put(name, logger);
        }
        return logger;
    }
    
    public static void setLevel(String what, int level,
    boolean showSourceInfo) {
	getLogger(what).setLevel(level, showSourceInfo);
    }
    
    public static void log(String message) {
	print(message, true);
    }
    
    protected static void print(String message, boolean show) {
	// A set output stream takes every message, whatever the show flag.
	if (output != null) {
	    output.println(message);
	    return;
	}
	// With no output stream, a message whose show flag is false is printed only while tracing is
	// off.
	if (!traceEnabled || show) {
	    System.out.println(message);
	}
    }
    
    public static void assertTrue(boolean condition, String message) {
	if (!condition) {
	    reportFailure(message);
	}
    }
    
    public static void fail(String message) {
	reportFailure(message);
    }
    
    private static void reportFailure(String message) {
	log((crashMode ? "Crash: " : "ABSTRACT Assertion failed: ")+message);
	String[] descs = StackTraces.getCallerDescriptions(3, Integer.MAX_VALUE);
	for (int i=0 ; i<descs.length ; ++i) {
	    // Lines after the first are indented so the trace reads as one block.
	    log((i > 0 ? "        " : "")+descs[i]);
	}
	if (crashMode) {
	    StackTraces.exitProcess();
	    // NOTREACHED
	}
    }
}
