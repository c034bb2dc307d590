/*
 * Maps account states to text labels: toString returns the label rather than the constant name,
 * and fromString does the reverse lookup ignoring case.
 */
package unnamed;

public enum AccountStatus {
    FRAUD("fraud"),
    MONEYLAUNDRY("MoneyLaundry"),
    SELFEXCLUSION("SelfExclusion"),
    OTHER("other"),
    DOCUMENTMISSING("DocumentMissing"),
    MULTIPLEFAILEDLOGINS("MultipleFailedLogins"),
    DUPLICATEDACCOUNT("DuplicatedAccount"),
    SELFEXCLUSIONEXTENSION("SelfExclusionExtension"),
    GAMBLINGADDICTION("GamblingAddiction"),
    ACTIVE("active"),
    BANNED("banned");

    public String toString() {
        return this.label;
    }

    private AccountStatus(String label) {
        this.label = label;
    }

    /**
     * Checks each constant's label ignoring case, so "moneylaundry" and "MONEYLAUNDRY" both give
     * MONEYLAUNDRY. Null or an unmatched label returns null.
     */
    public static AccountStatus fromString(String label) {
        if (label != null) {
            AccountStatus[] statuses = values();
            int count = statuses.length;

            for(int i = 0; i < count; ++i) {
                AccountStatus as = statuses[i];
                if (label.equalsIgnoreCase(as.toString())) {
                    return as;
                }
            }
        }

        return null;
    }

    private String label;
}
