/*
 * Key-value store for string and boolean settings; each getter takes a default value.
 */
package unnamed;

public interface SettingsStore {
    public void setString(String key, String value);
    public void setBoolean(String key, boolean value);
    public String getString(String key, String defaultValue);
    public boolean getBoolean(String key, boolean defaultValue);
}
