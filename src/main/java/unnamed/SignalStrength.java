/*
 * Coarse connection quality levels returned by NetworkUtils.getSignalStrength.
 */
package unnamed;

public enum SignalStrength {
    EXCELLENT, GOOD, STANDARD, BAD, NONE, UNKNOWN
}
