/*
 * Money kinds with text labels: toString returns the label, and fromString maps a label back to
 * its constant.
 */
package unnamed;

public enum MoneyType {
    REAL_MONEY("realMoney"),
    FUN_MONEY("funMoney");

    public String toString() {
        return this.label;
    }

    private MoneyType(String label) {
        this.label = label;
    }

    /**
     * Matches labels ignoring case, so "REALMONEY" gives REAL_MONEY. Null or unknown input returns
     * null.
     */
    public static MoneyType fromString(String label) {
        if (label != null) {
            MoneyType[] types = values();
            int count = types.length;

            for(int i = 0; i < count; ++i) {
                MoneyType mt = types[i];
                if (mt.toString().equalsIgnoreCase(label)) {
                    return mt;
                }
            }
        }

        return null;
    }

    private String label;
}
