/*
 * Holds one queued call: its path, query parameters and priority, stored as given.
 */
package unnamed;

import java.util.Hashtable;

public class PendingCall{
    public String path;
    public int priority;
    public Hashtable params;

    public PendingCall(String path, Hashtable params, int priority) {
        this.path = path;
        this.priority = priority;
        this.params = params;
    }
}
