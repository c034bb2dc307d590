package com.facebook;

import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Facebook SDK's settings: keeps the application id and name and the debug options. */
public class FacebookSdk {
    public static String applicationId;
    public static String applicationName;
    public static boolean debugEnabled;
    public static final Set<LoggingBehavior> loggingBehaviors = new HashSet<>();

    public static void setApplicationId(String id) { applicationId = id; }

    public static void setApplicationName(String name) { applicationName = name; }

    public static void setIsDebugEnabled(boolean enabled) { debugEnabled = enabled; }

    public static void addLoggingBehavior(LoggingBehavior behavior) { loggingBehaviors.add(behavior); }
}
