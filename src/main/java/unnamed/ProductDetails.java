/*
 * Mutable holder for a product's text, links, parameters and attached game; priority starts at -1,
 * enabled at false.
 */
package unnamed;

import java.util.Hashtable;

public class ProductDetails {
    public String name;
    public String title;
    public String description;
    public String imageUrl;
    public String url;
    public Hashtable<String, String> parameters;
    public ConfigProvider.ConfigEntry kind;
    public int priority = -1;
    public boolean enabled = false;
    public String label  = null;
    public Long timestamp = null;
    public GameInfo payload;

    public GameInfo getPayload() {
        return this.payload;
    }
}
