/*
 * Enum of two constants with a case-insensitive lookup by name.
 */
package unnamed;

public enum SortDirection {
    A, B;

    private SortDirection() {}

    /**
     * A null or unmatched name returns null.
     */
    public static SortDirection fromString(String name) {
        for (SortDirection s : values()) {
            if (s.toString().equalsIgnoreCase(name)) {
                return s;
            }
        }
        
        return null;
    }
}
