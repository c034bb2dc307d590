package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Stand-in for Firebase Analytics: records the events, user id and user properties it is given. */
public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    /** Logged events in order: name and parameters. */
    public final List<Map.Entry<String, Bundle>> events = new ArrayList<>();
    public final Map<String, String> userProperties = new LinkedHashMap<>();
    public String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new java.util.AbstractMap.SimpleEntry<>(name, params));
    }

    public void setUserId(String id) { userId = id; }

    /**
     * A null value is stored as an entry here, whereas Firebase clears the property instead.
     */
    public void setUserProperty(String name, String value) { userProperties.put(name, value); }

    public static class Param {
        public static final String VALUE = "value";
        public static final String CURRENCY = "currency";
    }
}
