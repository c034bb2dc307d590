/*
 * Challenge task kinds, looked up by name ignoring case, so "totalwin" gives TotalWin.
 */
package unnamed;

public enum TaskType {
    Spin, WinSpin, TotalStake, TotalWin;

    private TaskType() {}

    /**
     * A null or unknown name gives null.
     */
    public static TaskType fromString(String name) {
        for (TaskType t : values()) {
            if (t.toString().equalsIgnoreCase(name)) {
                return t;
            }
        }

        return null;
    }
}
