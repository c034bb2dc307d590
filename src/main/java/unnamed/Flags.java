package unnamed;

/**
 * The help desk SDK's switch, turned on when Sdk is first created.
 */
public final class Flags {
    public static boolean enabled;

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
