// Stand-in for the Chartboost ad network SDK (not served): log levels.
package com.chartboost.sdk.Libraries;

public final class CBLogging {
    public enum Level { NONE, ALL }
}
