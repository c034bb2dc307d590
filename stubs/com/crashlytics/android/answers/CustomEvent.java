package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for Crashlytics Answers' custom event: a name and its attributes. */
public class CustomEvent {
    public final String name;
    public final Map<String, Object> attributes = new LinkedHashMap<>();

    public CustomEvent(String name) { this.name = name; }

    public CustomEvent putCustomAttribute(String key, String value) { attributes.put(key, value); return this; }

    public CustomEvent putCustomAttribute(String key, Number value) { attributes.put(key, value); return this; }
}
