/*
 * Threshold kinds for tasks, looked up by name ignoring case, so "maxbet" gives MAXBET.
 */
package unnamed;

public enum ThresholdType {
    ABSOLUTE, USRLEVEL, MAXBET, TWIST;

    private ThresholdType() {}

    /**
     * A null or unknown name gives null.
     */
    public static ThresholdType fromString(String name) {
        for (ThresholdType t : values()) {
            if (t.toString().equalsIgnoreCase(name)) {
                return t;
            }
        }

        return null;
    }
}
