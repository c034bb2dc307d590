package unnamed;

public enum RewardStatus2 {
    NEW("New"),
    ACCEPTED("accepted"),
    COMPLETED("Completed"),
    CANCELLED("Cancelled"),
    EXPIRED("Expired"),
    CANCELLED_CAMPAIGN("CancelledCampaign"),
    REWARDED("Rewarded");

    /**
     * Returns the label, so CANCELLED_CAMPAIGN prints as "CancelledCampaign".
     */
    public String toString() {
        return this.label;
    }

    private RewardStatus2(String label) {
        this.label = label;
    }

    /**
     * Matching ignores case, so "completed" and "COMPLETED" both give COMPLETED; null or unknown
     * labels return null.
     */
    public static RewardStatus2 fromString(String label) {
        if (label != null) {
            RewardStatus2[] statuses = values();
            int count = statuses.length;

            for(int i = 0; i < count; ++i) {
                RewardStatus2 rs = statuses[i];
                if (rs.toString().equalsIgnoreCase(label)) {
                    return rs;
                }
            }
        }

        return null;
    }

    private String label;
}
