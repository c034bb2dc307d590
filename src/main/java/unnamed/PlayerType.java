/*
 * Player kinds with labels. toString gives the label, and fromString matches it ignoring case, so
 * "BASICDATA" gives BASICDATA; null or unmatched input returns null.
 */
package unnamed;

public enum PlayerType {
    ANONYMOUS("anonymous"),
    NONMEMBER("nonMember"),
    BASICDATA("basicData");

    public String toString() {
        return this.label;
    }

    private PlayerType(String label) {
        this.label = label;
    }

    public static PlayerType fromString(String label) {
        if (label != null) {
            PlayerType[] types = values();
            int count = types.length;

            for(int i = 0; i < count; ++i) {
                PlayerType pt = types[i];
                if (label.equalsIgnoreCase(pt.toString())) {
                    return pt;
                }
            }
        }

        return null;
    }

    private final String label;
}
