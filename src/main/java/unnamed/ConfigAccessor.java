/*
 * Makes ConfigReader's status, value table and initValues public; setValues is ignored once the
 * status holds an error.
 */
package unnamed;

import java.util.Hashtable;

public class ConfigAccessor extends ConfigReader {
    public ConfigAccessor() {
        super();
    }

    public ConfigAccessor(Hashtable config) {
        super(config);
    }

    public ErrorStatus getStatus() {
        return status;
    }

    public Hashtable getConfig() {
        return getValues();
    }

    public void setValues(Hashtable config) {
        initValues(config);
    }
}
