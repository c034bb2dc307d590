/*
 * Contract for a config store: it builds a fetch task, takes overrides, and looks up flags and
 * strings.
 */
package unnamed;

import java.util.Map;

/**
 * Key/value config store.
 */
public interface ConfigSource {
    int TIMEOUT_MS = 20000;

    VoidTask createFetchTask(AppCheats props);

    void applyOverrides(Map<String, Object> overrideLookup);

    boolean isFlagEnabled(String key);

    String getString(String key);

}
