/*
 * Builds the StateView for a given StateBase.
 */
package unnamed;

public interface StateViewCreator {
	StateView createStateView(StateBase holder);
}
