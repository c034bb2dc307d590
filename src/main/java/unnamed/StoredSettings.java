/*
 * Serializable holder for a title and two display flags, both on by default.
 */
package unnamed;

import java.io.Serializable;

public class StoredSettings implements Serializable {
    public String title = "";
    public boolean showTimestamp = true;
    public boolean expanded = true;
}
