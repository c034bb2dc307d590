/*
 * Server id modes. fromString matches constant names ignoring case and returns null for null or
 * unknown input.
 */
package unnamed;

public enum TrackingMode {
    Userid,
    Extended;

    public static TrackingMode fromString(String value) {
        for (TrackingMode enumValue : TrackingMode.values()) {
            if (enumValue.toString().equalsIgnoreCase(value)) {
                return enumValue;
            }
        }
        return null;
    }
}
