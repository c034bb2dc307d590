/*
 * Fetch settings are stored but never read, so no minimum fetch interval or timeout limits
 * fetchAndActivate here, unlike Firebase.
 */
package unnamed;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Remote Config (FirebaseRemoteConfig, as the code names it). There is no
 * config server: a fetch activates the defaults plus whatever a test put into {@code remoteValues}.
 */
public class RemoteConfigClient {
    private static final RemoteConfigClient instance = new RemoteConfigClient();
    public final Map<String, Object> remoteValues = new HashMap<>();
    private final Map<String, Object> defaults = new HashMap<>();
    private final Map<String, Object> active = new HashMap<>();
    private RemoteConfigSettings settings;

    public static RemoteConfigClient getInstance() { return instance; }

    public void setConfigSettings(RemoteConfigSettings settings) { this.settings = settings; }

    public RemoteConfigSettings getConfigSettings() { return settings; }

    public void setDefaults(Map<String, Object> values) { defaults.putAll(values); }

    public Task<Boolean> fetchAndActivate() {
        boolean changed = !active.equals(remoteValues);
        active.clear();
        active.putAll(remoteValues);
        return Task.forResult(changed);
    }

    private Object value(String key) {
        return active.containsKey(key) ? active.get(key) : defaults.get(key);
    }

    public boolean getBoolean(String key) {
        Object v = value(key);
        // Only the text "true", in any case, reads as true here; Firebase also accepts values such
        // as "1", "yes" or "on".
        return v != null && Boolean.parseBoolean(String.valueOf(v));
    }

    public String getString(String key) {
        Object v = value(key);
        return v == null ? "" : String.valueOf(v);
    }
}
