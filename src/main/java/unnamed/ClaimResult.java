/*
 * Three outcomes of a claim: error, already claimed, or success.
 */
package unnamed;

public enum ClaimResult {
    ERROR, ALREADY_CLAIMED, SUCCESS;

    private ClaimResult() {}
}
