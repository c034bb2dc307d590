/*
 * Transaction sources whose toString returns the label; for example, THIRD_PARTY gives
 * "ThirdParty".
 */
package unnamed;

public enum TransactionSource {
    IN("In"),
    OUT("Out"),
    GAME("Game"),
    THIRD_PARTY("ThirdParty");

    public String toString() {
        return this.label;
    }

    private TransactionSource(String label) {
        this.label = label;
    }

    private String label;
}
