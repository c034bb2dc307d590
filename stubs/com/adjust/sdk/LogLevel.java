package com.adjust.sdk;

/** Stand-in for Adjust's log levels. */
public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
