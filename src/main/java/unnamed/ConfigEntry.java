/*
 * Holds one configuration entry's enabled and visible flags, name, URL and label. Only enabled can
 * change after construction.
 */
package unnamed;

public class ConfigEntry {

    /**
     * The Boolean wrappers let a flag be null, which is distinct from false.
     */
    private Boolean enabled;
    private String name;
    private Boolean visible;
    private String url;
    private String label;

    public ConfigEntry(Boolean enabled, String name, Boolean visible, String url, String label) {
        this.enabled = enabled;
        this.name = name;
        this.visible = visible;
        this.url = url;
        this.label = label;
    }

    public Boolean getEnabled() { return enabled; }

    public void setEnabled(Boolean enabled) { this.enabled = enabled; }

    public String getName() { return name; }

    public Boolean getVisible() { return visible; }

    public String getUrl() { return url; }

    public String getLabel() { return label; }

}
