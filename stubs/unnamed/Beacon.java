package unnamed;

/** Stand-in for the push SDK's iBeacon: uuid, major and minor. */
public class Beacon {
    private final String uuid;
    private final int major;
    private final int minor;

    public Beacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
    }

    public String getUuid() { return uuid; }

    public int getMajor() { return major; }

    public int getMinor() { return minor; }
}
