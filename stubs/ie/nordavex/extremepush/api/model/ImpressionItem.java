package ie.nordavex.extremepush.api.model;

/** Stand-in for the push SDK's impression hit: time in seconds, label and value, kept as JSON lines by FileBackedStore. */
public class ImpressionItem {
    public long timestamp;
    public String tag;
    public String value;

    public ImpressionItem(long timestamp, String tag, String value) {
        this.timestamp = timestamp;
        this.tag = tag;
        this.value = value;
    }

    @Override
    public String toString() { return tag + "=" + value + "@" + timestamp; }
}
