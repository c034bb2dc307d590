/*
 * Two enum constants naming integration states, usable in switches and identity comparisons.
 */
package unnamed;

public enum IntegrationStatus {
	SDK_NOT_INTEGRATED,
	CLEAR_TEXT_PERMITTED_IS_FALSE
}
