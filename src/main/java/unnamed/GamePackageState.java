/*
 * Game package states with text labels: toString gives the label, and fromString matches it
 * ignoring case.
 */
package unnamed;

public enum GamePackageState {
    NEW("New"),
    ACCEPTED("accepted"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled"),
    EXPIRED("Expired"),
    CANCELLED_CAMPAIGN("CancelledCampaign"),
    REWARDED("Rewarded");

    public String toString() {
        return this.label;
    }

    private GamePackageState(String label) {
        this.label = label;
    }

    /**
     * Returns null for null or unknown input. ACCEPTED's label is lowercase, yet "Accepted" still
     * matches because case is ignored.
     */
    public static GamePackageState fromString(String label) {
        if (label != null) {
            GamePackageState[] statuses = values();
            int count = statuses.length;

            for(int i = 0; i < count; ++i) {
                GamePackageState rs = statuses[i];
                if (rs.toString().equalsIgnoreCase(label)) {
                    return rs;
                }
            }
        }

        return null;
    }

    private String label;
}
